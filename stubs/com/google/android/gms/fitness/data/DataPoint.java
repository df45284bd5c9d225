// Stands in for com.google.android.gms.fitness.data.DataPoint of play-services-fitness, which no
// Maven registry serves: the values of one DataType over a time interval.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final long startMillis;
    private final long endMillis;
    private final Value[] values;

    /**
     * Made by the stand-in's HistoryApi; one value for each field of the type, in the type's
     * order. A single moment has equal start and end.
     */
    public DataPoint(DataType dataType, long startMillis, long endMillis, Number... values) {
        List<Field> fields = dataType.getFields();
        if (values.length != fields.size()) {
            throw new IllegalArgumentException(
                    dataType + " takes " + fields.size() + " values, not " + values.length);
        }
        this.dataType = dataType;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.values = new Value[values.length];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = new Value(fields.get(i).getFormat(), values[i]);
        }
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * A field that is not one of the type's throws IllegalArgumentException.
     */
    public Value getValue(Field field) {
        int index = dataType.getFields().indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException(field + " is not a field of " + dataType);
        }
        return values[index];
    }
}
