// Stands in for com.google.android.gms.fitness.request.DataReadRequest of play-services-fitness,
// which no Maven registry serves: which data types to read, raw or aggregated into time buckets,
// over which time range.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final List<DataType> dataTypes;
    private final Map<DataType, DataType> aggregates;
    private final long bucketMillis;
    private final long startMillis;
    private final long endMillis;
    private final int limit;

    private DataReadRequest(Builder builder) {
        this.dataTypes = Collections.unmodifiableList(new ArrayList<>(builder.dataTypes));
        this.aggregates = Collections.unmodifiableMap(new LinkedHashMap<>(builder.aggregates));
        this.bucketMillis = builder.bucketMillis;
        this.startMillis = builder.startMillis;
        this.endMillis = builder.endMillis;
        this.limit = builder.limit;
    }

    // read by the stand-in's HistoryApi

    /**
     * The types to read point by point.
     */
    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    /**
     * Input type to output type, for each aggregated read.
     */
    public Map<DataType, DataType> getAggregates() {
        return aggregates;
    }

    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * 0 when no limit was set.
     */
    public int getLimit() {
        return limit;
    }

    public static class Builder {
        private final List<DataType> dataTypes = new ArrayList<>();
        private final Map<DataType, DataType> aggregates = new LinkedHashMap<>();
        private long bucketMillis;
        private long startMillis;
        private long endMillis;
        private int limit;

        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            aggregates.put(inputDataType, outputDataType);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            if (duration <= 0) {
                throw new IllegalArgumentException("Bucket duration must be positive");
            }
            bucketMillis = timeUnit.toMillis(duration);
            return this;
        }

        /**
         * Accepted; the stand-in holds all its data on the device, so there is no server to ask.
         */
        public Builder enableServerQueries() {
            return this;
        }

        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        /**
         * Keeps only the latest limit points of each type read point by point.
         */
        public Builder setLimit(int limit) {
            if (limit <= 0) {
                throw new IllegalArgumentException("Limit must be positive");
            }
            this.limit = limit;
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(start);
            endMillis = timeUnit.toMillis(end);
            return this;
        }

        /**
         * Needs a time range, something to read, and buckets for an aggregated read.
         */
        public DataReadRequest build() {
            if (startMillis <= 0 || endMillis < startMillis) {
                throw new IllegalStateException("Invalid time range: " + startMillis + " to " + endMillis);
            }
            if (dataTypes.isEmpty() && aggregates.isEmpty()) {
                throw new IllegalStateException("Nothing to read");
            }
            if (!aggregates.isEmpty() && bucketMillis == 0) {
                throw new IllegalStateException("An aggregated read needs bucketByTime");
            }
            return new DataReadRequest(this);
        }
    }
}
