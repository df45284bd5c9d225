// Stands in for com.google.android.gms.fitness.data.DataSource of play-services-fitness, which no
// Maven registry serves: where the points of a DataSet come from.
package com.google.android.gms.fitness.data;

public final class DataSource {
    private final DataType dataType;
    private final String appPackageName;

    /**
     * Made by the stand-in's HistoryApi; appPackageName is null when the points come from more
     * than one app, or from none.
     */
    public DataSource(DataType dataType, String appPackageName) {
        this.dataType = dataType;
        this.appPackageName = appPackageName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    DataType getDataType() {
        return dataType;
    }
}
