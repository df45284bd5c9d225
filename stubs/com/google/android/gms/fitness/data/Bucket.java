// Stands in for com.google.android.gms.fitness.data.Bucket of play-services-fitness, which no Maven
// registry serves: the aggregated data sets of one time interval of a read.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Bucket {
    private final List<DataSet> dataSets;

    /**
     * Made by the stand-in's HistoryApi.
     */
    public Bucket(List<DataSet> dataSets) {
        this.dataSets = Collections.unmodifiableList(new ArrayList<>(dataSets));
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
