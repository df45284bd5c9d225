// Stands in for com.google.android.gms.fitness.data.Field of play-services-fitness, which no Maven
// registry serves: one named, typed dimension of a DataType.
package com.google.android.gms.fitness.data;

public final class Field {
    static final int FORMAT_INT32 = 1;
    static final int FORMAT_FLOAT = 2;

    static final Field WEIGHT = new Field("weight", FORMAT_FLOAT);
    static final Field ACTIVITY = new Field("activity", FORMAT_INT32);
    static final Field DURATION = new Field("duration", FORMAT_INT32);
    static final Field NUM_SEGMENTS = new Field("num_segments", FORMAT_INT32);

    private final String name;
    private final int format;

    private Field(String name, int format) {
        this.name = name;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    int getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return name;
    }
}
