/*
 * Tests for the settings page and the More screen. open() builds Home on the settings page through
 * the "current" extra. click() presses a preference and returns its dialog, either the preference
 * dialog fragment or the latest AlertDialog. The tests cover the weight dialog's goal arithmetic
 * and when it opens by itself, reminder times and reminder options, language, colours, background,
 * and the rows that open other screens. Settings that need a rebuilt Home finish it and start it
 * again, which restarted() checks.
 */
package com.mirebex.waterapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import app.ui.WeightDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The tag under which preference dialog fragments are added; WeightDialog is found under it
     * too.
     */
    private static final String DIALOG = "androidx.preference.PreferenceFragment.DIALOG";

    private Application app;
    private SharedPreferences prefs;
    private Home home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = TestStart.afterWelcome(app);
        // With first_run false, opening settings does not bring up the weight dialog by itself.
        prefs.edit().putBoolean("first_run", false).commit();
        // a weight dialog another test left open keeps its static "showing" flag
        ReflectionHelpers.setStaticField(WeightDialog.class, "dialogShowing", false);
    }

    private SettingsFragment open() {
        // The "current" extra selects the page Home starts on.
        home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("current", Home.SETTINGS_PAGE))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) home.pagerAdapter.pages[Home.SETTINGS_PAGE];
    }

    private Dialog click(SettingsFragment settings, String key) {
        settings.findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
        // Without a fragment under the dialog tag, the dialog is taken as the latest AlertDialog
        // the shadow recorded.
        DialogFragment shown = (DialogFragment) settings.getParentFragmentManager().findFragmentByTag(DIALOG);
        return shown != null ? shown.getDialog() : ShadowAlertDialog.getLatestDialog();
    }

    private static void pressOk(Dialog dialog) {
        // The platform and appcompat AlertDialog classes are unrelated, so the button is reached
        // through a cast by type. TimePickerDialog is a platform AlertDialog.
        View ok = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void select(Dialog dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private static void selectWeight(Dialog dialog, String weight) {
        Spinner spinner = dialog.findViewById(R.id.weight_number);
        // Selects the item whose text equals the weight; the assertion fails if no item matched.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(weight)) select(dialog, R.id.weight_number, i);
        }
        assertEquals(weight, spinner.getSelectedItem());
    }

    private static String goal(Dialog dialog) {
        return ((EditText) dialog.findViewById(R.id.water_intake_id)).getText().toString();
    }

    private Intent restarted() {
        // Home must be finishing, and the activity it started next must be Home again.
        assertTrue(home.isFinishing());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Home.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void weightDialogSavesTheGoalOfItsFieldsAsTheDailyGoal() {
        Dialog dialog = click(open(), "weight_dialog");
        // Google Fit is offered: its box and icon show.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.googleFitActivate).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.googleIcon).getVisibility());

        // Index 0 is kg and gender 0 is a man; activity level 2 adds the 2 x 6 oz.
        select(dialog, R.id.weight_type_spinner, 0);
        select(dialog, R.id.gender_spinner, 0);
        select(dialog, R.id.activity_spinner, 2);
        selectWeight(dialog, "80");
        // 80 kg = 176.37 lb: 88.18 oz + 2 x 6 oz = 100.18 oz = 2962 ml
        assertEquals("2962", goal(dialog));
        // OK saves the goal as "water_intake" together with the weight, unit and activity level.
        pressOk(dialog);

        assertEquals(2962, prefs.getInt("water_intake", 0));
        assertEquals(80f, AppUtils.getWeight(app), 0f);
        assertEquals("kg", AppUtils.getWeightUnit(app));
        assertEquals(2, (int) AppUtils.getActivityLevel(app));
        assertEquals(2962, AppUtils.getDailyGoalMl(app), 0);
        // The fit box shows but was never ticked, so fit stays off.
        assertFalse(AppUtils.isFitEnabled(app));
    }

    @Test
    public void goalFollowsWeightUnitGenderPregnancyBreastfeedingAndHotDay() {
        Dialog dialog = click(open(), "weight_dialog");

        // Index 1 is lb and gender 1 is a woman; picking pounds also switches the water unit to
        // oz.
        select(dialog, R.id.weight_type_spinner, 1);
        select(dialog, R.id.activity_spinner, 0);
        select(dialog, R.id.gender_spinner, 1);
        selectWeight(dialog, "150");
        assertEquals("oz", ((Spinner) dialog.findViewById(R.id.water_unit_spinner)).getSelectedItem());
        // 150 lb: 75 oz, a tenth less for a woman
        assertEquals("67", goal(dialog));
        ((CheckBox) dialog.findViewById(R.id.activity_pregnancy)).setChecked(true);
        assertEquals("77", goal(dialog));

        // Index 2 is stone, and activity level 1 adds the 6 oz.
        select(dialog, R.id.weight_type_spinner, 2);
        selectWeight(dialog, "11.0");
        select(dialog, R.id.activity_spinner, 1);
        ((CheckBox) dialog.findViewById(R.id.activity_pregnancy)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.activity_breastfeeding)).setChecked(true);
        // 11 st = 154 lb: (77 + 6) x 0.9 = 74.7, + 24 while breastfeeding
        assertEquals("98", goal(dialog));
        ((CheckBox) dialog.findViewById(R.id.hot_day)).setChecked(true);
        // a tenth more on a hot day, before the 24 oz: 82.17 + 24
        assertEquals("106", goal(dialog));

        // Switching to a man unticks breastfeeding; 83 x 1.1 = 91.3 shows as "91".
        select(dialog, R.id.gender_spinner, 0);
        // a man: no pregnancy or breastfeeding, 83 x 1.1
        assertFalse(((CheckBox) dialog.findViewById(R.id.activity_breastfeeding)).isChecked());
        assertEquals("91", goal(dialog));
        pressOk(dialog);

        // The goal is saved in the unit it was shown in, oz, with stone as the weight unit.
        assertEquals(91, prefs.getInt("water_intake", 0));
        assertEquals("oz", prefs.getString("water_unit", null));
        assertEquals("st", AppUtils.getWeightUnit(app));
    }

    @Test
    public void aWeightUnitChangeKeepsTheSameWeightAndTheSavedStatesShow() {
        // A saved 70 kg woman who is pregnant; the dialog opens with these values.
        prefs.edit().putFloat("weight", 70f).putString("weight_unit", "kg").putBoolean("is_male", false)
                .putBoolean("pregnancy", true).commit();
        Dialog dialog = click(open(), "weight_dialog");
        assertTrue(((CheckBox) dialog.findViewById(R.id.activity_pregnancy)).isChecked());
        Spinner weight = dialog.findViewById(R.id.weight_number);
        assertEquals("70", weight.getSelectedItem());

        // 70 kg = 154.3 lb = 11.0 st
        select(dialog, R.id.weight_type_spinner, 2);
        assertEquals("11.0", weight.getSelectedItem());
        select(dialog, R.id.weight_type_spinner, 1);
        // 154.3 lb shows as "154", and the round trip through stone and pounds gets back to
        // exactly "70" kg.
        assertEquals("154", weight.getSelectedItem());
        select(dialog, R.id.weight_type_spinner, 0);
        assertEquals("70", weight.getSelectedItem());
        pressOk(dialog);

        assertEquals(70f, AppUtils.getWeight(app), 0f);
        assertTrue(prefs.getBoolean("pregnancy", false));
    }

    @Test
    public void weightDialogOpensByItselfOnAFirstRunOrWhenAskedAndHomeIsBuiltAgainAfterIt() {
        // With no "first_run" saved, it counts as a first run and opening settings shows
        // WeightDialog by itself.
        prefs.edit().remove("first_run").commit();
        SettingsFragment settings = open();
        DialogFragment shown = (DialogFragment) settings.getParentFragmentManager().findFragmentByTag(DIALOG);
        assertTrue(shown instanceof WeightDialog);
        // OK ends the first run and rebuilds Home on the settings page.
        pressOk(shown.getDialog());
        assertFalse(AppUtils.isFirstRun(app));
        assertEquals(Home.SETTINGS_PAGE, restarted().getIntExtra("current", -1));

        AppUtils.setShowWeightDialog(app, true);
        settings = open();
        shown = (DialogFragment) settings.getParentFragmentManager().findFragmentByTag(DIALOG);
        assertTrue(shown instanceof WeightDialog);
        // The "show weight dialog" request is cleared as soon as the dialog shows, and cancelling
        // it also rebuilds Home.
        assertFalse(AppUtils.shouldShowWeightDialog(app));
        shown.getDialog().cancel();
        ShadowLooper.idleMainLooper();
        restarted();
    }

    private void setTime(SettingsFragment settings, String key, int hour, int minute) {
        // A time preference opens a TimePickerDialog; the time is set and confirmed with OK.
        TimePickerDialog picker = (TimePickerDialog) click(settings, key);
        picker.updateTime(hour, minute);
        pressOk(picker);
    }

    @Test
    public void reminderTimesAcrossMidnightAreSavedAsHHmmAndShownIn12Hours() {
        SettingsFragment settings = open();
        setTime(settings, "start_time", 22, 30);
        setTime(settings, "end_time", 1, 5);

        // Times are saved in 24-hour HH:mm, and the summaries show them in 12 hours with a leading
        // zero.
        assertEquals("22:30", prefs.getString("start_time", null));
        assertEquals("01:05", prefs.getString("end_time", null));
        assertEquals("10:30 PM", settings.findPreference("start_time").getSummary().toString());
        assertEquals("01:05 AM", settings.findPreference("end_time").getSummary().toString());
    }

    @Test
    public void reminderSettingsAreSavedAndRescheduleTheReminder() {
        SettingsFragment settings = open();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);

        long before = System.currentTimeMillis();
        ((androidx.preference.ListPreference) settings.findPreference("interval")).setValue("1800000");
        long next = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        assertTrue(next >= before + 1800000 && next <= System.currentTimeMillis() + 1800000);

        // With "next_alarm_time" removed, finding it again proves the vibrate change rescheduled.
        prefs.edit().remove("next_alarm_time").commit();
        settings.findPreference("vibrate_enabled").performClick();
        assertTrue(prefs.getBoolean("vibrate_enabled", false));
        assertTrue(prefs.contains("next_alarm_time"));

        // A click turns reminders, which start on, off.
        settings.findPreference("notifications").performClick();
        assertFalse(AppUtils.isReminderEnabled(app));

        settings.findPreference("sound_enabled").performClick();
        // Turning sound off disables the sound picker.
        assertFalse(settings.findPreference("sound").isEnabled());

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source is given a 1000 ms length so the preview player can be prepared, and each
        // created player is collected.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Preference sound = settings.findPreference("sound");
        // The change listener runs first, as for a user's choice, and the value is set only if the
        // listener accepts it.
        if (sound.callChangeListener("2")) ((androidx.preference.ListPreference) sound).setValue("2");
        // Value "2" plays R.raw.drink at once and gives the summary "Drink".
        assertEquals(R.raw.drink, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals("Drink", settings.findPreference("sound").getSummary().toString());
    }

    @Test
    public void languageIsAppliedAndHomeOpensAgainOnTheSettingsPage() {
        SettingsFragment settings = open();
        Dialog dialog = click(settings, "language");
        ListView list = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        int german = 2;
        // The third row of the language list is German; getChildAt relies on the list being laid
        // out.
        list.performItemClick(list.getChildAt(german), german, german);
        ShadowLooper.idleMainLooper();

        assertEquals("DE", prefs.getString("language", null));
        // The app's resources switch to German, and Home is rebuilt on the settings page.
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(Home.SETTINGS_PAGE, restarted().getIntExtra("current", -1));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Events are timestamped from the uptime clock.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aColourChosenTurnsTheOriginalThemeOff() {
        SettingsFragment settings = open();
        AlertDialog picker = (AlertDialog) click(settings, "body_color");
        // the top left corner of the saturation/brightness square: white
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // A press and release at the square's top left corner pick white.
        touch(square, MotionEvent.ACTION_DOWN, 0, 0);
        touch(square, MotionEvent.ACTION_UP, 0, 0);
        pressOk(picker);

        // Choosing a colour saves it as the body colour and turns the original theme off.
        assertEquals(Color.WHITE, prefs.getInt("body_color", 0));
        assertFalse(AppUtils.usesDefaultColors(app));
        assertEquals(Color.WHITE, AppUtils.getBackgroundColor(app));
        restarted();
    }

    @Test
    public void theOriginalThemeBringsBackItsColours() {
        // Custom red and green with the original theme off; clicking "original_theme" resets both
        // to the resource colours.
        prefs.edit().putBoolean("original_theme", false).putInt("body_color", Color.RED).putInt("text_color", Color.GREEN).commit();
        SettingsFragment settings = open();
        settings.findPreference("original_theme").performClick();

        assertTrue(AppUtils.usesDefaultColors(app));
        assertEquals(app.getResources().getColor(R.color.blue_background), prefs.getInt("body_color", 0));
        assertEquals(app.getResources().getColor(R.color.black), prefs.getInt("text_color", 0));
        restarted();
    }

    @Test
    public void theBackgroundChosenShowsOnTheTodayPage() {
        SettingsFragment settings = open();
        settings.findPreference("background").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks item 3 of the background list, which is saved and rebuilds Home.
        dialog.getListView().performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, prefs.getInt("background", 0));
        assertEquals(Home.SETTINGS_PAGE, restarted().getIntExtra("current", -1));

        // On a new Home, background 3 shows status_today and hides cloud_3 on the today page.
        home = Robolectric.buildActivity(Home.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View today = home.pagerAdapter.pages[Home.TODAY_PAGE].getView();
        assertEquals(View.VISIBLE, today.findViewById(R.id.status_today).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.cloud_3).getVisibility());
    }

    @Test
    public void subscriptionAndMoreRowsOpenTheirScreens() {
        SettingsFragment settings = open();
        settings.findPreference("manage_subscription").performClick();
        Intent offer = shadowOf(home).getNextStartedActivity();
        // The subscription row starts SubscriptionActivity by class name, with a "current" of 4.
        assertEquals("com.mirebex.waterapp.app.SubscriptionActivity", offer.getComponent().getClassName());
        assertEquals(4, offer.getIntExtra("current", -1));

        settings.findPreference("more").performClick();
        assertEquals(More.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreShowsTheVersionOpensItsPagesAndCloses() {
        // More reads its version into the "version" row's summary.
        More more = Robolectric.buildActivity(More.class).setup().visible().get();
        MoreFragment list = (MoreFragment) more.getSupportFragmentManager().findFragmentById(R.id.more_fragment);
        assertEquals("1.0", list.findPreference("version").getSummary().toString());

        String[][] pages = {{"disclaimer", "https://link.example/disclaimer"}, {"do_you_find", "https://link.example/rate"},
                {"want_to_know", "https://link.example/why-water"}, {"your_gift", "https://link.example/gift"}};
        // Each row opens its own address with ACTION_VIEW.
        for (String[] page : pages) {
            list.findPreference(page[0]).performClick();
            Intent view = shadowOf(more).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(page[1], view.getDataString());
        }

        // The close button finishes More.
        more.findViewById(R.id.button_close).performClick();
        assertTrue(more.isFinishing());
    }
}
