/*
 * Application entry point that exposes itself through a static accessor, registers the
 * notification channel on Android 8 and later, and starts ads for free installs without premium.
 * On each process start, when the notifications preference is on (default true), it posts any
 * reminder that fell due and then reschedules reminders.
 */
package com.mirebex.waterapp.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import app.promo.AdManager;

public class Aqualert extends Application {
    public static Aqualert instance;

    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Assigned first so getInstance returns this context for the rest of startup; before
        // onCreate it is null.
        instance = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps the user's settings for it, so this
            // can run on every start.
            NotificationChannel channel = new NotificationChannel("AqualertChanell_01", "AqualertChanell", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }
		 if (AppUtils.isFreeVersion() && !AppUtils.isPremium(this)) {
			 AdManager.initMobileAds(this);
			AdManager.onAppCreated(this);
            AdManager.clearChallengeImages(0);
            AdManager.clearChallengeImages(1);
         }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Launch notification if its the case
        if (prefs.getBoolean("notifications", true)) {
            // The reminder that fell due while the app was not running is posted before the next
            // one is set, which moves next_alarm_time ahead.
            AppUtils.showReminderNotification(this);
            AppUtils.scheduleReminders(prefs, this, null);
        }

    }
}
