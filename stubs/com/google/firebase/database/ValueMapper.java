/*
 * Stands in for the object mapping inside firebase-database (not served by Maven Central): how
 * DatabaseReference writes Java values and objects, and how DataSnapshot.getValue reads them back.
 */
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Converts between Java values and the stored tree, whose nodes are String, Boolean, Long,
 * Double and Map of String to node. Whole numbers are stored as Long. Empty maps and nulls are
 * not stored.
 */
final class ValueMapper {

    private static final String TAG = "FirebaseDatabase";

    private ValueMapper() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            boolean whole = value instanceof Long || value instanceof Integer
                    || value instanceof Short || value instanceof Byte;
            if (whole || (number == Math.rint(number) && Math.abs(number) < 0x1p53)) {
                return whole ? ((Number) value).longValue() : (long) number;
            }
            return number;
        }
        Map<String, Object> tree = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(tree, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection || value.getClass().isArray()) {
            // Collections are refused here, unlike firebase-database, which stores a List as
            // children keyed by index; both refuse arrays.
            throw new IllegalArgumentException("Lists are not stored here: " + value.getClass());
        } else {
            try {
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())
                            && !Modifier.isTransient(field.getModifiers())
                            && !field.isAnnotationPresent(Exclude.class)) {
                        put(tree, nameOf(field), field.get(value));
                    }
                }
                for (Method method : value.getClass().getMethods()) {
                    // A getter's PropertyName is never read here, so the property keeps the name
                    // taken from the getter, unlike firebase-database, which writes it under the
                    // PropertyName.
                    String property = propertyOfGetter(method);
                    if (property != null) {
                        put(tree, property, method.invoke(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot read " + value.getClass(), e);
            }
        }
        return tree.isEmpty() ? null : tree;
    }

    private static void put(Map<String, Object> tree, String key, Object value) {
        Object node = toTree(value);
        if (node != null) {
            tree.put(key, node);
        }
    }

    /** The field's PropertyName, or its own name. */
    private static String nameOf(Field field) {
        PropertyName name = field.getAnnotation(PropertyName.class);
        return name != null ? name.value() : field.getName();
    }

    /** getName() gives "name", isName() "name", getURL() "url"; other methods give null. */
    private static String propertyOfGetter(Method method) {
        String name = method.getName();
        int prefix = name.startsWith("get") ? 3
                : name.startsWith("is") && method.getReturnType() == boolean.class ? 2 : 0;
        if (prefix == 0 || name.length() == prefix || Modifier.isStatic(method.getModifiers())
                || method.getParameterTypes().length != 0 || method.getReturnType() == void.class
                || method.getDeclaringClass() == Object.class
                || method.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        String property = name.substring(prefix);
        int upper = 0;
        while (upper < property.length() && Character.isUpperCase(property.charAt(upper))) {
            upper++;
        }
        return property.substring(0, upper).toLowerCase(Locale.US) + property.substring(upper);
    }

    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object tree, Class<T> type) {
        return (T) convert(tree, type);
    }

    private static Object convert(Object tree, Class<?> type) {
        if (tree == null) {
            return null;
        }
        if (type == Object.class) {
            return copy(tree);
        }
        if (type == String.class && tree instanceof String
                || (type == Boolean.class || type == boolean.class) && tree instanceof Boolean) {
            return tree;
        }
        if (tree instanceof Number) {
            Number number = (Number) tree;
            if (type == Double.class || type == double.class) {
                return number.doubleValue();
            }
            if (type == Float.class || type == float.class) {
                return number.floatValue();
            }
            if ((type == Long.class || type == long.class) && tree instanceof Long) {
                return tree;
            }
            if ((type == Integer.class || type == int.class) && tree instanceof Long
                    && number.longValue() == number.intValue()) {
                return number.intValue();
            }
        }
        if (tree instanceof Map) {
            if (type.isAssignableFrom(HashMap.class)) {
                return copy(tree);
            }
            if (!type.isPrimitive() && !type.isInterface() && !Number.class.isAssignableFrom(type)
                    && type != String.class && type != Boolean.class) {
                return toObject((Map<?, ?>) tree, type);
            }
        }
        throw new IllegalArgumentException("Failed to convert a value of type "
                + tree.getClass().getName() + " to " + type.getName());
    }

    private static Object copy(Object tree) {
        if (!(tree instanceof Map)) {
            return tree;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) tree).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /**
     * Each child goes to the public setter or the public field of its name (a field's
     * PropertyName, where it has one); a child with neither is skipped with a warning.
     */
    private static Object toObject(Map<?, ?> tree, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Map.Entry<?, ?> entry : tree.entrySet()) {
                String key = (String) entry.getKey();
                Method setter = setter(type, key);
                Field field = setter == null ? field(type, key) : null;
                if (setter != null) {
                    setter.invoke(object, convert(entry.getValue(), setter.getParameterTypes()[0]));
                } else if (field != null) {
                    field.set(object, convert(entry.getValue(), field.getType()));
                } else {
                    Log.w(TAG, "No setter/field for " + key + " found on class " + type.getName());
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make a " + type.getName()
                    + "; it needs a constructor without arguments", e);
        }
    }

    private static Method setter(Class<?> type, String key) {
        // The setter is found only by "set" plus the key, so a PropertyName on a setter is ignored
        // in this stub, unlike firebase-database.
        String name = "set" + key.substring(0, 1).toUpperCase(Locale.US) + key.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())
                    && !method.isAnnotationPresent(Exclude.class)) {
                return method;
            }
        }
        return null;
    }

    /** The public field whose name, or PropertyName where it has one, is the key. */
    private static Field field(Class<?> type, String key) {
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (nameOf(field).equals(key) && !Modifier.isStatic(modifiers)
                    && !Modifier.isFinal(modifiers) && !field.isAnnotationPresent(Exclude.class)) {
                return field;
            }
        }
        return null;
    }
}
