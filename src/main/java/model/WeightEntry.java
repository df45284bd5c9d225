package model;

import java.util.Date;

/**
 * One weight read from Google Fit: the app that stored it, the weight in kg and when it was taken.
 */
public class WeightEntry {
    public final String appName;
    public final float weight;
    public final Date time;

    public WeightEntry(String appName, float weight, Date time) {
        this.appName = appName;
        this.weight = weight;
        this.time = time;
    }
}
