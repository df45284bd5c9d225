package model;

import java.util.Date;

/**
 * One activity read from Google Fit: the app that stored it, the activity and its time span.
 */
public class ActivityEntry {
    public final String appName;
    public final String activityName;
    public final Date startTime;
    public final Date endTime;

    public ActivityEntry(String appName, String activityName, Date startTime, Date endTime) {
        this.appName = appName;
        this.activityName = activityName;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
