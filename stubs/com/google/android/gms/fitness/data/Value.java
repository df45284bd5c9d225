// Stands in for com.google.android.gms.fitness.data.Value of play-services-fitness, which no Maven
// registry serves: the value of one field of a DataPoint.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int format;
    private final Number value;

    Value(int format, Number value) {
        this.format = format;
        this.value = value;
    }

    /**
     * Only for a float field; an int field throws IllegalStateException.
     */
    public float asFloat() {
        if (format != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not in float format");
        }
        return value.floatValue();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
