/*
 * Schedules the app's repeating reminder broadcast and turns each broadcast into a reminder run.
 * setAlarm cancels any pending alarm for this receiver. When the interval is over 100 ms, it then
 * picks the next fire time: one interval after now or after baseTime while the day's percentage is
 * under 100 or the end_time limit is still ahead, and otherwise the next start_time. onReceive
 * starts SchedulingService while the day's percentage is under 100 and then calls setAlarm again
 * with the stored interval, so each alarm schedules the next one.
 */
package com.mirebex.waterapp.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Assigned in setAlarm and used only within that call.
     */
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;

    /**
     * interval is in milliseconds, since it is added as Calendar.MILLISECOND. baseTime, when not
     * null, is read as "HH:mm" at fixed positions and used as the base time instead of now.
     */
    public void setAlarm(Context context, int interval, String baseTime) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        intentAlarm.putExtra("type", "normal");
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new "type" extra;
        // request code 0 and this receiver's component identify the reminder alarm, so the cancel
        // below removes any earlier one before a new time is set.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(alarmIntent);

        Calendar now = Calendar.getInstance(Locale.US);

        // An interval of 100 ms or less schedules nothing, so the cancel above leaves reminders
        // off; BootReceiver is still enabled below.
        if (interval > 100) {
            Log.d("AlarmReceiver - ALARM ", "ON setAlarm-->" + now.getTime() + " h " + now.getTimeInMillis() + "i" + System.currentTimeMillis() + " g " + interval);

            AppUtils app = new AppUtils();
            Double percentage = app.getDailyPercentage(context, 0);
            Calendar now2 = Calendar.getInstance();
            Calendar timeLimit = Calendar.getInstance();
            Calendar current = Calendar.getInstance();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            String startTime = prefs.getString("start_time", "10:00");
            String endTime = prefs.getString("end_time", "20:00");

            Log.d("AlarmReceiver - ALARM ", "Percentage < 100 so we set alarm on next interval " + interval);

            // end_time and start_time are read as "HH:mm" at fixed positions, e.g. "20:00" gives
            // hour 20 and minute 0; only hour and minute are set, so seconds and milliseconds stay
            // those of the current time.
            timeLimit.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTime.substring(0, 2)));
            timeLimit.set(Calendar.MINUTE, Integer.parseInt(endTime.substring(3, 5)));
            // Without baseTime the next alarm counts from now; with "14:30" and an interval of
            // 3600000 it lands at 15:30 today.
            if (baseTime != null) {
                now2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(baseTime.substring(0, 2)));
                now2.set(Calendar.MINUTE, Integer.parseInt(baseTime.substring(3, 5)));
            }

            // Keeps the interval schedule while the goal is not reached or the end_time limit has
            // not passed, and moves to start_time only when both hold. Example: 100% reached at
            // 21:00 with end_time 20:00 and start_time 10:00 gives 10:00 today, which is before
            // now, so one day is added for 10:00 tomorrow.
            if (percentage < 100 || !(timeLimit.getTimeInMillis() <= current.getTimeInMillis())) {
                Log.d("AlarmReceiver - ALARM ", "Percentage < 100 so we set alarm on next interval " + interval);
                now2.add(Calendar.MILLISECOND, interval);
            } else {
                Log.d("AlarmReceiver - ALARM ", "Percentage > 100 so we set alarm on next day " + interval);
                now2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTime.substring(0, 2)));
                now2.set(Calendar.MINUTE, Integer.parseInt(startTime.substring(3, 5)));
                Log.d("AlarmReceiver - ALARM ", "Hour" + startTime.substring(0, 2) + " and Minute " + startTime.substring(3, 5));
                if (now2.getTimeInMillis() < current.getTimeInMillis()) {
                    now2.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            Log.d("AlarmReceiver - ALARM ", "Next alarm will be " + now2.toString());
            // Saved before arming, so the stored time matches the alarm set below.
            AppUtils.saveNextAlarmTime(context, now2.getTimeInMillis());
            // setExactAndAllowWhileIdle lets the alarm fire during Doze from API 23; from API 19
            // plain set() is inexact, so setExact is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        now2.getTimeInMillis(), alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, now2.getTimeInMillis(), alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, now2.getTimeInMillis(),
                        alarmIntent);
            }
        }
        // BootReceiver is enabled on every call, even when no alarm was set; DONT_KILL_APP keeps
        // the process running through the component change.
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Fires this receiver once, interval milliseconds from now, without a "type" extra, so
     * onReceive forwards no type to SchedulingService; unlike setAlarm it does not cancel first or
     * check the percentage or time window.
     */
    public void setAlarmDelayed(Context context, int interval) {

        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        PendingIntent pintAlarm = PendingIntent.getBroadcast(context, 0, intentAlarm,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
                    pintAlarm);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pintAlarm);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
                    pintAlarm);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent intentSchedul = null;

        AppUtils app = new AppUtils();
        Double percentage = app.getDailyPercentage(context, 0);

        // Below 100% of the day's goal a reminder run is started, forwarding the alarm's "type"
        // extra when present; at 100% or more nothing is started, but the alarm is still
        // rescheduled.
        if (percentage < 100) {
            intentSchedul = new Intent(context, SchedulingService.class);
            if (intent.getStringExtra("type") != null) {
                intentSchedul.putExtra("type", intent.getStringExtra("type"));
            }
            Log.d("AlarmReciver - ALARM", "ON onRecive < 100 -->" + intent.getAction() + "g");
            // A failure to start the service is only logged, so the rescheduling below still runs.
            try {
                Log.d("AlarmReciver - ALARM", "After onRecive < 100 -->" + intent.getAction() + "g");
                context.startService(intentSchedul);
            } catch (Exception e){
                Log.d("AlarmReciver - ALARM", e.getMessage());
            }

        } else {
            Log.d("AlarmReciver - ALARM", "ON onRecive > 100 -->" + intent.getAction() + "g");
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The interval preference is a string of milliseconds that must parse as an int, default
        // 3600000 (one hour); a null baseTime counts the next alarm from now.
        this.setAlarm(context, Integer.parseInt(prefs.getString("interval", "3600000")), null);
        Log.d("LOG ALARM", "After ON startwakefulService-->" + intent.getAction() + "g");
    }
}
