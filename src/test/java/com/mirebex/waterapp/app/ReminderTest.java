/*
 * Robolectric tests for the reminder path. A test either delivers a "normal" intent straight to
 * AlarmReceiver or restarts the Aqualert application with an overdue "next_alarm_time". Any
 * SchedulingService that this starts is run by hand, and notification 1 is then read from the
 * shadowed NotificationManager. ShadowAlarmManager shows which alarms are left scheduled, so the
 * tests can check the reminder switch in settings and on the today page, boot restoring, the
 * notification permission request, and the drink and cancel broadcasts. setUp gives each test the
 * application, its default preferences, the alarm shadow and the notification manager.
 */
package com.mirebex.waterapp.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mirebex.waterapp.app.notification.Cancel;
import com.mirebex.waterapp.app.notification.DrinkBroadcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.db.WaterDatabase;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Shadow of the application's AlarmManager, used to count scheduled alarms and read their
     * trigger times.
     */
    private ShadowAlarmManager alarms;
    /**
     * The real manager: tests post and cancel through it and read posted notifications through its
     * shadow.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = app.getSystemService(NotificationManager.class);
    }

    /** "HH:mm" of now moved by hours. */
    private static String hoursFromNow(int hours) {
        // Only the HH:mm text is kept, so a shift across midnight drops the day: at 23:30,
        // hoursFromNow(1) gives "00:30".
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hours);
        // Locale.US keeps the digits in the same "HH:mm" form as the times the settings page
        // saves.
        return new SimpleDateFormat("HH:mm", Locale.US).format(time.getTime());
    }

    /**
     * Saves the window, delivers a "normal" alarm straight to the receiver and returns
     * notification 1, or null when nothing was posted; commit() writes synchronously, so the
     * receiver reads the new window.
     */
    private Notification remindWithin(String start, String end) {
        prefs.edit().putString("start_time", start).putString("end_time", end).commit();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("type", "normal"));
        return postedReminder();
    }

    /** Runs the SchedulingService that was started, if one was, and gives the reminder it posted. */
    private Notification postedReminder() {
        // The shadow removes the intent from its queue, so each started service is handled once;
        // null means the receiver started none.
        Intent service = shadowOf(app).getNextStartedService();
        // onHandleIntent is called directly, so the service's work runs synchronously on the test
        // thread before the notification is read.
        if (service != null) Robolectric.buildIntentService(SchedulingService.class, service).create().get().onHandleIntent(service);
        return shadowOf(notifications).getNotification(1);
    }

    private static void touchAndClick(View view) {
        // A down event at the origin reaches the switch before its click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.performClick();
    }

    private Fragment show(Home home, int page) {
        // After selectPage, idling the main looper lets the page's fragment be created and its
        // view attached before pages[page] is read.
        home.selectPage(page);
        ShadowLooper.idleMainLooper();
        return home.pagerAdapter.pages[page];
    }

    @Test
    public void remindersOffStayOffAfterADrinkAndARebootAndOnSetsOneAlarm() {
        // first_run false keeps the weight dialog from opening on the settings page; an active
        // subscription is what lets Home's start schedule a reminder here.
        TestStart.afterWelcome(app).edit().putBoolean("first_run", false).putBoolean("subscription_active", true).commit();
        Home home = Robolectric.buildActivity(Home.class).setup().visible().get();
        assertEquals(1, alarms.getScheduledAlarms().size());

        ((SettingsFragment) show(home, Home.SETTINGS_PAGE)).findPreference("notifications").performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        View today = show(home, Home.TODAY_PAGE).getView();
        today.findViewById(R.id.water_add).performClick();
        // A drink on the today page and then a boot must not bring back an alarm while reminders
        // are off.
        new BootReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        assertEquals(0, alarms.getScheduledAlarms().size());

        touchAndClick(today.findViewById(R.id.switch_notification));
        assertTrue(AppUtils.isReminderEnabled(app));
        assertEquals(1, alarms.getScheduledAlarms().size());

        SettingsFragment settings = (SettingsFragment) show(home, Home.SETTINGS_PAGE);
        // Off and on again must still leave exactly one alarm, so a new schedule replaces the old
        // one instead of adding a second.
        settings.findPreference("notifications").performClick();
        settings.findPreference("notifications").performClick();
        assertTrue(AppUtils.isReminderEnabled(app));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void homesStartAsksForTheNotificationPermissionUntilItIsGranted() {
        TestStart.afterWelcome(app);
        // The package's launch intent makes Home start as it would from the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
        // Without the permission granted, Home's start requests POST_NOTIFICATIONS and nothing
        // else.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the permission granted, a new Home requests nothing.
        home = Robolectric.buildActivity(Home.class, launch).setup().get();
        assertNull(shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void aReminderThatFellDueIsPostedAtTheStartInsideTheWindowOnly() {
        // A "next_alarm_time" one minute in the past marks a reminder as overdue; onCreate is
        // called again to stand for a process start, and a window that begins an hour from now
        // lets nothing be posted.
        prefs.edit().putString("start_time", hoursFromNow(1)).putString("end_time", hoursFromNow(2))
                .putLong("next_alarm_time", System.currentTimeMillis() - 60000).commit();
        ((Aqualert) app).onCreate();
        assertNull(postedReminder());

        // The same overdue reminder with now inside the window is posted.
        prefs.edit().putString("start_time", hoursFromNow(-1)).putString("end_time", hoursFromNow(1))
                .putLong("next_alarm_time", System.currentTimeMillis() - 60000).commit();
        ((Aqualert) app).onCreate();
        assertNotNull(postedReminder());
    }

    @Test
    public void schedulingSetsTheNextReminderOneIntervalAheadAndEnablesTheBootReceiver() {
        // The interval is kept as a string of milliseconds: 1800000 ms is 30 minutes.
        prefs.edit().putString("interval", "1800000").commit();
        long before = System.currentTimeMillis();
        AppUtils.scheduleReminders(prefs, app, null);

        long next = alarms.getNextScheduledAlarm().triggerAtTime;
        // Scheduling ran between the two clock reads, so the trigger lies between before + 30 min
        // and now + 30 min.
        assertTrue(next >= before + 1800000 && next <= System.currentTimeMillis() + 1800000);
        assertEquals(next, AppUtils.getNextReminderTime(app));
        // Scheduling also enables BootReceiver so the reminder can be set again after a reboot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));

        AppUtils.setReminderEnabled(app, false);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void theAlarmPostsTheReminderInsideTheWindowWithItsActions() {
        // The window runs from an hour ago to an hour from now.
        Notification reminder = remindWithin(hoursFromNow(-1), hoursFromNow(1));

        assertNotNull(reminder);
        assertEquals(app.getString(R.string.notification_title), shadowOf(reminder).getContentTitle());
        assertEquals(app.getString(R.string.notification_text, "1706ml"), shadowOf(reminder).getContentText());
        // Tapping the reminder opens Home, and its second action's intent goes to Cancel.
        assertEquals(Home.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(Cancel.class.getName(), shadowOf(reminder.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
        // the next reminder is set again
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void theWindowDecidesWhetherToRemind() {
        // A window wholly ahead of now and a window wholly behind it both post nothing.
        assertNull(remindWithin(hoursFromNow(1), hoursFromNow(2)));
        assertNull(remindWithin(hoursFromNow(-2), hoursFromNow(-1)));
        // a window across midnight: from an hour ago until two hours ago the next day
        assertNotNull(remindWithin(hoursFromNow(-1), hoursFromNow(-2)));
        // Without this cancel, the notification posted just before would still be found as id 1 by
        // the next check.
        notifications.cancelAll();
        // across midnight, with now in the gap
        assertNull(remindWithin(hoursFromNow(1), hoursFromNow(-1)));
    }

    @Test
    public void withTheGoalMetAfterTheWindowTheNextReminderIsAtTheNextStart() {
        // Logs 2000 for today (day offset 0), which this test takes as the goal being met.
        new WaterDatabase(app).insertRegistry(2000f, 0, 2000f, 0);
        String start = hoursFromNow(-3);
        // The window ended an hour ago, so nothing is posted and the next alarm has to go to the
        // next start.
        assertNull(remindWithin(start, hoursFromNow(-1)));

        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        // The alarm's clock time matches the start, and the check below, that it lies in the
        // future, puts it on the next day.
        assertEquals(start, new SimpleDateFormat("HH:mm", Locale.US).format(next.getTime()));
        assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
    }

    @Test
    public void aDrinkFromTheReminderIsLoggedInMillilitres() {
        // Notification 1 is posted first so the drink can be seen to dismiss it.
        notifications.notify(1, new Notification());
        // A serving of 8 oz at 0.5 water, of drink type 4.
        Intent drink = new Intent(app, DrinkBroadcast.class).putExtra("serving_size", 8.0)
                .putExtra("serving_type", "oz").putExtra("percentage", 0.5).putExtra("drink_type", 4);
        new DrinkBroadcast().onReceive(app, drink);

        Object[][] day = new WaterDatabase(app).getRegistryByDate(AppUtils.getDateKey(app, 0));
        // 8 oz is about 236.6 ml, of which half (about 118 ml) counts as water: column 0 holds the
        // counted water, column 3 the full amount, column 4 the drink type.
        assertEquals(118.0, (Double) day[0][0], 0.5);
        assertEquals(237.0, (Double) day[0][3], 0.5);
        assertEquals(4, day[0][4]);
        // The drink's size in millilitres also becomes the saved serving size.
        assertEquals(236.6f, AppUtils.getServingSize(app), 0.1f);
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void cancelDismissesTheReminder() {
        notifications.notify(1, new Notification());
        // Delivering the intent to Cancel removes notification 1.
        new Cancel().onReceive(app, new Intent(app, Cancel.class));
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void afterARebootOnlySubscribersGetTheirRemindersBack() {
        Intent boot = new Intent("android.intent.action.BOOT_COMPLETED");
        // the start's reminder is gone, as after a reboot
        new AlarmReceiver().setAlarm(app, 0, null);
        // With no active subscription, the boot receiver sets no alarm.
        new BootReceiver().onReceive(app, boot);
        assertNull(alarms.getNextScheduledAlarm());

        prefs.edit().putBoolean("subscription_active", true).commit();
        // The same boot with "subscription_active" set brings the reminder back.
        new BootReceiver().onReceive(app, boot);
        assertNotNull(alarms.getNextScheduledAlarm());
    }
}
