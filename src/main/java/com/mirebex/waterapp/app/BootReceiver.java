/*
 * After a reboot, reloads the default preferences through AppUtils.initPreferences and then
 * reschedules alarms and reminder times for premium users only, because scheduled alarms do not
 * survive a device restart.
 */
package com.mirebex.waterapp.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ALARM - ", "ON BootReceiver-->" + intent.getAction() + "g");
        // A broadcast with no action would throw on this comparison.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            AppUtils.initPreferences(sharedPreferences, context, null);
            if(AppUtils.isPremium(context)) {
                AppUtils.scheduleAlarms(context);
                AppUtils.scheduleReminders(context, AppUtils.getReminderTimes(context));
            }
        }
    }
}
