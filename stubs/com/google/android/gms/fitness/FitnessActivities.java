// Stands in for com.google.android.gms.fitness.FitnessActivities of play-services-fitness, which no
// Maven registry serves.
package com.google.android.gms.fitness;

public class FitnessActivities {

    private static final String MIME_TYPE_PREFIX = "vnd.google.fitness.activity/";

    private FitnessActivities() {
    }

    /**
     * The MIME type, for intents, of the given activity.
     */
    public static String getMimeType(String activity) {
        return MIME_TYPE_PREFIX + activity;
    }
}
