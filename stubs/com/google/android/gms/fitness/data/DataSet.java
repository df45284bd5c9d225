// Stands in for com.google.android.gms.fitness.data.DataSet of play-services-fitness, which no Maven
// registry serves: the points of one DataType from one DataSource.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {
    private final DataSource dataSource;
    private final List<DataPoint> dataPoints;

    /**
     * Made by the stand-in's HistoryApi.
     */
    public DataSet(DataSource dataSource, List<DataPoint> dataPoints) {
        this.dataSource = dataSource;
        this.dataPoints = Collections.unmodifiableList(new ArrayList<>(dataPoints));
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * The type of the points, for DataReadResult.getDataSet.
     */
    public DataType getDataType() {
        return dataSource.getDataType();
    }
}
