/*
 * Room database for billing data that exposes a billing DAO and keeps one lazily built instance
 * per process, stored in a static field.
 */
package com.mirebex.waterapp.app.room.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.billing2.BillingDao;

public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;
    public abstract BillingDao billingDao();

    /**
     * Builds the database named InAppBilling on the first call; later calls return that same
     * object and ignore their context.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context, AppDatabase.class, "InAppBilling").build();
        }
        return instance;
    }
}
