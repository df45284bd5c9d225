/*
 * Stand-in for com.google.firebase.database.DataSnapshot of firebase-database (not served by
 * Maven Central).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The data at one location as it was read: null, a String, Boolean, Long, Double, or a map of
 * children.
 */
public class DataSnapshot {

    private final String key;
    private final Object value;
    private final String orderByChild;

    DataSnapshot(String key, Object value, String orderByChild) {
        this.key = key;
        this.value = value;
        this.orderByChild = orderByChild;
    }

    public String getKey() {
        return key;
    }

    /**
     * The data as plain Java values: a Map of String to values for a location with children,
     * Long for a whole number, Double, String or Boolean otherwise; null when there is no data.
     */
    public Object getValue() {
        return ValueMapper.fromTree(value, Object.class);
    }

    /**
     * The data converted to the given class: a String, Boolean, number type, Map, or an object
     * made with its no-argument constructor whose public setters or fields take the children of
     * the same names (a field's PropertyName, where it has one).
     */
    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromTree(value, valueType);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /**
     * The children, by key, or in the order of the query the data was read with.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue(), null));
            }
        }
        Collections.sort(children, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                if (orderByChild != null) {
                    int byValue = compareValues(a.valueAt(orderByChild), b.valueAt(orderByChild));
                    if (byValue != 0) {
                        return byValue;
                    }
                }
                return compareKeys(a.key, b.key);
            }
        });
        return children;
    }

    private Object valueAt(String path) {
        Object node = value;
        for (String segment : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Keys that are 32-bit integers come first, by number; then the others, as text. */
    private static int compareKeys(String a, String b) {
        Integer numberA = asInteger(a);
        Integer numberB = asInteger(b);
        if (numberA != null && numberB != null) {
            return numberA.compareTo(numberB);
        }
        if (numberA != null || numberB != null) {
            return numberA != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInteger(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** null, false, true, numbers, strings, then objects (all equal among themselves). */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
