/*
 * Exercises Home's Today page under Robolectric: logging, deleting and browsing drinks, the unit
 * and reminder switches, sharing, the first-use hint and the reward video, plus AppUtils' goal and
 * unit math. Each test starts from TestStart.afterWelcome and may seed preferences; open then
 * builds a visible Home and returns the Today page's view. Drinks are read back through
 * WaterDatabase under the day key from AppUtils.getDateKey. Page texts are compared straight after
 * the clicks, and the looper is idled only where the work is posted.
 */
package com.mirebex.waterapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.db.WaterDatabase;

@RunWith(RobolectricTestRunner.class)
public class TodayPageTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Set by open, so that tests can reach the pager adapter and the started intents after they
     * get the page.
     */
    private Home home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = TestStart.afterWelcome(app);
    }

    private View open() {
        // visible() attaches the window; idling the looper lets work posted during setup run
        // before the page is read.
        home = Robolectric.buildActivity(Home.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return home.pagerAdapter.pages[Home.TODAY_PAGE].getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int rows(View page) {
        // The adapter's count is the number of drinks listed for the day shown.
        return ((ListView) page.findViewById(R.id.today_list)).getAdapter().getCount();
    }

    private static void touchAndClick(View view) {
        // Sends an ACTION_DOWN at 0,0 before the click, so the view gets a touch as well as the
        // click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.performClick();
    }

    @Test
    public void loggingADrinkStoresTheServingTimesItsWaterFactorAndUpdatesThePage() {
        // With a goal of 1000, a 500 serving and a factor of 0.8, one drink counts 500 × 0.8 =
        // 400, which is 40% of the goal and shows as 0.40L.
        prefs.edit().putInt("water_intake", 1000).putFloat("serving_size", 500f)
                .putFloat("serving_factor", 0.8f).putInt("drink_type", 3).commit();
        View page = open();

        page.findViewById(R.id.water_add).performClick();

        Object[][] day = new WaterDatabase(app).getRegistryByDate(AppUtils.getDateKey(app, 0));
        assertEquals(1, day.length);
        // Columns checked: 0 is the water counted, 3 the raw serving and 4 the drink type.
        assertEquals(400.0, (Double) day[0][0], 0.01);
        assertEquals(500.0, (Double) day[0][3], 0.01);
        assertEquals(3, day[0][4]);
        assertEquals("40%", text(page, R.id.progress_percentage));
        assertEquals("0.40L", text(page, R.id.progress_measure));
        assertEquals("2", text(page, R.id.water_counter));
        assertEquals(1, rows(page));
        // drinking today moves the reminder
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());

        // The second drink makes 800, still under the goal, so no dialog shows; the third makes
        // 1200 of 1000, which is 120%, and brings the advice_end message.
        page.findViewById(R.id.water_add).performClick();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        page.findViewById(R.id.water_add).performClick();
        assertEquals("120%", text(page, R.id.progress_percentage));
        assertEquals(app.getString(R.string.advice_end), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void theDeleteIconRemovesThatDrink() {
        View page = open();
        // With no serving set, each drink counts 250 ml, as the total left after one delete shows.
        page.findViewById(R.id.water_add).performClick();
        page.findViewById(R.id.water_add).performClick();
        assertEquals(2, rows(page));

        ListView list = page.findViewById(R.id.today_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.icon_delete).performClick();

        assertEquals(1, rows(page));
        assertEquals(250.0, new WaterDatabase(app).getTotalForDate(AppUtils.getDateKey(app, 0), "ml"), 0.01);

        // Deleting the last drink zeroes the progress and hides the today section.
        list.getAdapter().getView(0, null, list).findViewById(R.id.icon_delete).performClick();
        assertEquals("0%", text(page, R.id.progress_percentage));
        assertEquals(View.GONE, page.findViewById(R.id.linear_today).getVisibility());
    }

    @Test
    public void browsingMovesBackAndNeverPastToday() {
        View page = open();
        page.findViewById(R.id.water_add).performClick();
        // On today the forward arrow is hidden, so the page cannot move past today.
        assertEquals(View.GONE, page.findViewById(R.id.right_button).getVisibility());

        page.findViewById(R.id.left_button).performClick();
        assertEquals(app.getString(R.string.yesterday), text(page, R.id.current_date));
        assertEquals(0, rows(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.right_button).getVisibility());

        // a drink logged while yesterday is shown goes to yesterday
        page.findViewById(R.id.water_add).performClick();
        // A drink is logged under the date being shown: one 250 ml drink lands under yesterday's
        // key, offset -1.
        assertEquals(250.0, new WaterDatabase(app).getTotalForDate(AppUtils.getDateKey(app, -1), "ml"), 0.01);

        page.findViewById(R.id.right_button).performClick();
        assertEquals(app.getString(R.string.today), text(page, R.id.current_date));
        assertEquals(1, rows(page));
        assertEquals(View.GONE, page.findViewById(R.id.right_button).getVisibility());
    }

    @Test
    @Config(shadows = WidgetTest.WidgetHost.class)
    public void theUnitSwitchConvertsTheGoalAndShowsOunces() {
        // 150 lb with activity 0 gives a 75 oz goal once the switch turns water_unit to oz.
        prefs.edit().putFloat("weight", 150f).putString("weight_unit", "lb").putInt("activity", 0).commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The WidgetHost shadow lets the large widget be created and rendered here, so its goal
        // text can be read after the switch.
        View widget = widgets.getViewFor(widgets.createWidget(AqualertWidgetProvider.class, R.layout.widget_large));
        View page = open();
        page.findViewById(R.id.water_add).performClick();

        touchAndClick(page.findViewById(R.id.seventy_unit));

        assertEquals("oz", prefs.getString("water_unit", "ml"));
        // 150 lb / 2 = 75 oz
        assertEquals(75, prefs.getInt("water_intake", 0));
        assertEquals("75oz", text(page, R.id.seventy));
        // The one 250 ml drink is about 8.45 oz, shown with one decimal as 8.5.
        assertEquals("8.5", text(page, R.id.progress_measure));
        // cups left and the widget count against the new goal: (75 oz - 250 ml) / 250 ml
        assertEquals("8", text(page, R.id.water_counter));
        assertEquals("75.0oz", ((TextView) widget.findViewById(R.id.widget_goal)).getText().toString());
        assertFalse(((SwitchCompat) page.findViewById(R.id.seventy_unit)).isChecked());
        // the serving sizes page next to it follows
        GridView servings = home.pagerAdapter.pages[Home.SERVING_PAGE].getView().findViewById(R.id.gridview);
        // Idling lets the serving grid redraw its cells before the first one is read in ounces.
        ShadowLooper.idleMainLooper();
        TextView first = servings.getChildAt(0).findViewById(R.id.serving_size_value);
        assertEquals("1.7oz", first.getText().toString());
    }

    @Test
    public void theFirstUseHintOpensTheStartMessageUnderTheAppsName() {
        prefs.edit().putBoolean("overlay_enabled", true).commit();
        // With overlay_enabled true the hint view is shown; clicking it opens advice_start with
        // the app's name as its title.
        open().findViewById(R.id.home_overlay).performClick();

        ShadowAlertDialog message = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.advice_start), message.getMessage());
        assertEquals(app.getString(R.string.app_name), message.getTitle());
    }

    /** No ad server answers here: the ads SDK gives up on the request after about a minute. */
    @Test
    public void homesStartLoadsTheRewardVideoAndAFailedLoadReachesHome() throws InterruptedException {
        prefs.edit().putBoolean("reward_video_ready", true).commit();
        open();
        // Waits up to 2400 rounds of 50 ms, two minutes in all, idling the looper each round until
        // the reward card flag clears.
        for (int i = 0; i < 2400 && AppUtils.isRewardCardEnabled(app); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(AppUtils.isRewardCardEnabled(app));
    }

    @Test
    public void theReminderSwitchTurnsRemindersOffAndOn() {
        View page = open();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);

        touchAndClick(page.findViewById(R.id.switch_notification));
        assertFalse(AppUtils.isReminderEnabled(app));
        assertEquals(app.getString(R.string.notification), text(page, R.id.notification));

        // next_alarm_time is reset, so turning reminders back on has to set a new future time.
        prefs.edit().putLong("next_alarm_time", 0).commit();
        touchAndClick(page.findViewById(R.id.switch_notification));
        assertTrue(AppUtils.isReminderEnabled(app));
        assertTrue(AppUtils.getNextReminderTime(app) > System.currentTimeMillis());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // With reminders on, the label carries the next time in brackets after the notification
        // text.
        assertTrue(text(page, R.id.notification).startsWith(app.getString(R.string.notification) + " ["));
    }

    @Test
    public void shareSendsAPictureOfThePageThroughTheFileProvider() {
        View page = open();
        page.findViewById(R.id.share_button).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent, whose stream URI comes from the app's file
        // provider and names a non-empty image in cache/images.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mirebex.waterapp.app.fileprovider", picture.getAuthority());
        assertTrue(new File(new File(app.getCacheDir(), "images"), picture.getLastPathSegment()).length() > 0);
    }

    @Test
    public void freeForShareUnlocksAndRestartsHome() {
        View page = open();
        page.findViewById(R.id.aqualertFreeForShare).performClick();

        // Sharing the app sets both unlock flags and finishes Home.
        assertTrue(AppUtils.isUnlocked(app));
        assertTrue(AppUtils.isAdFreeUnlock(app));
        assertTrue(home.isFinishing());
        // the most recent start first: Home again, after the share of the app
        assertEquals(Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void theDailyGoalFollowsWeightActivityClimateGenderAndHealth() {
        // Each call changes one argument from the first call's 75.0 baseline for a weight of 150:
        // activity 2 gives 87, false as the fifth argument 67.5, 60 as the fourth 67.5, true as
        // the third 82.5, and a last argument of 1 or 2 with the fifth false gives 77.5 and 91.5.
        assertEquals(75.0, AppUtils.calculateDailyGoal(150.0, 0, false, 0, true, 0), 0.001);
        assertEquals(87.0, AppUtils.calculateDailyGoal(150.0, 2, false, 0, true, 0), 0.001);
        assertEquals(67.5, AppUtils.calculateDailyGoal(150.0, 0, false, 0, false, 0), 0.001);
        assertEquals(67.5, AppUtils.calculateDailyGoal(150.0, 0, false, 60, true, 0), 0.001);
        assertEquals(82.5, AppUtils.calculateDailyGoal(150.0, 0, true, 0, true, 0), 0.001);
        assertEquals(77.5, AppUtils.calculateDailyGoal(150.0, 0, false, 0, false, 1), 0.001);
        assertEquals(91.5, AppUtils.calculateDailyGoal(150.0, 0, false, 0, false, 2), 0.001);
        // Unit helpers: 1 kg is 2.20462 lb, 1 stone is 14 lb, and 250 ml is about 8.4535 oz, which
        // converts back to 250 within 0.001.
        assertEquals(2.20462, AppUtils.convertKg(1.0), 0.00001);
        assertEquals(14.0, AppUtils.convertStone(1.0), 0.00001);
        assertEquals(8.4535, AppUtils.mlToOz(250), 0.001);
        assertEquals(250.0, AppUtils.ozToMl(AppUtils.mlToOz(250)), 0.001);
    }

    @Test
    public void aDayWithNoDrinksHasNothingDrunk() {
        // Three days back has no drinks, so entries 0 and 2 are zero, while entry 1 holds 1706.0
        // for this setup.
        Object[] progress = AppUtils.getProgress(app, -3);
        assertEquals(0.0, (Double) progress[0], 0.0);
        assertEquals(1706.0, (Double) progress[1], 0.0);
        assertEquals(0.0, (Double) progress[2], 0.0);
    }
}
