// Stands in for com.google.android.gms.fitness.result.DataReadResult of play-services-fitness,
// which no Maven registry serves: the answer to a DataReadRequest.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataReadResult implements Result {
    private final Status status;
    private final List<Bucket> buckets;
    private final List<DataSet> dataSets;

    /**
     * Made by the stand-in's HistoryApi: the buckets of the aggregated reads and one data set for
     * each type read point by point.
     */
    public DataReadResult(Status status, List<Bucket> buckets, List<DataSet> dataSets) {
        this.status = status;
        this.buckets = Collections.unmodifiableList(new ArrayList<>(buckets));
        this.dataSets = Collections.unmodifiableList(new ArrayList<>(dataSets));
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }

    /**
     * A type the request did not read throws IllegalArgumentException.
     */
    public DataSet getDataSet(DataType dataType) {
        for (DataSet dataSet : dataSets) {
            if (dataSet.getDataType() == dataType) {
                return dataSet;
            }
        }
        throw new IllegalArgumentException(dataType + " was not read");
    }
}
