// Stands in for com.google.android.gms.fitness.data.DataType of play-services-fitness, which no Maven
// registry serves: the data types this app reads, each with its fields in order.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {

    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", Field.WEIGHT);

    public static final DataType TYPE_ACTIVITY_SEGMENT =
            new DataType("com.google.activity.segment", Field.ACTIVITY);

    /**
     * Per activity over a time interval: the activity, its total duration in milliseconds and the
     * number of segments.
     */
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType(
            "com.google.activity.summary", Field.ACTIVITY, Field.DURATION, Field.NUM_SEGMENTS);

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return name;
    }
}
