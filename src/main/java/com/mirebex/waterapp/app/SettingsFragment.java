/*
 * Runs the app's settings screen as a preference fragment. onCreate loads the preference XML, and
 * setupPreferences then styles each entry with colored and sized spans, fills in summaries and
 * attaches click and change listeners. Those listeners open dialogs, start activities, preview
 * sounds and call the host activity, which is cast to Home, for backup and restore. While the
 * fragment is resumed it listens for stored preference changes. Reminder keys reschedule
 * reminders, and language, color and theme keys apply the new value and restart Home. A shared
 * counter can show an interstitial ad first for users who are on the free version and neither
 * premium nor ad-free.
 */
package com.mirebex.waterapp.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.mirebex.waterapp.app.preferences.CustomPreference;
import com.mirebex.waterapp.app.preferences.SwitchCompatPreference;
import com.mirebex.waterapp.app.preferences.TimePreference;
import com.mirebex.waterapp.app.preferences.TimePreferenceDialog;
import com.mirebex.waterapp.app.preferences.WeightPreference;
import app.promo.ActionCounter;
import app.promo.AdManager;
import app.ui.DividerDecoration;
import app.ui.WeightDialog;

import java.text.SimpleDateFormat;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

// Setting fragment.
public class SettingsFragment extends PreferenceFragmentCompat implements AdapterView.OnItemClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set in onAttach from the host activity, which must implement OnFragmentInteractionListener,
     * and cleared again in onDetach.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Host activity captured in onCreate. The backup, restore and notification listeners use it,
     * and the backup and restore ones cast it to Home.
     */
    private Context context;
    /**
     * Created in onCreate. Color changes and the background click log a "Settings" event with an
     * "Action" extra through it.
     */
    private FirebaseAnalytics analytics;

    public SettingsFragment() {
        // Required empty public constructor
    }
    /**
     * Returns a fragment whose arguments bundle is empty. The fragment reads no arguments.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order matters here: the preferences must be added from XML before showWeightDialog or
     * setupPreferences call findPreference, otherwise those lookups return null and the first
     * dereference throws.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = getActivity();
        analytics = FirebaseAnalytics.getInstance(getActivity());
        // Load the preferences from an XML resource.
        addPreferencesFromResource(R.xml.preferences);
        // On the first run the weight dialog opens from here. onViewCreated skips the first run,
        // so the dialog opens once rather than twice.
        if (AppUtils.isFirstRun(getActivity())) {
            System.out.println("SettingFragment showDialogWeight");
            showWeightDialog();
        }
        setupPreferences();
    }

    /**
     * Empty, because the preference hierarchy is loaded in onCreate through
     * addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * Opens the weight dialog for the "weight_dialog" preference, with this fragment as its
     * target. It uses the same tag that onDisplayPreferenceDialog checks, so tapping a dialog
     * preference while this dialog is open does not stack a second one.
     */
    private void showWeightDialog() {
        WeightPreference weightPreference = findPreference("weight_dialog");
        final WeightDialog dialog;

        dialog = WeightDialog.newInstance(weightPreference.getKey());
        if (dialog != null) {
            dialog.setRefreshPending(true);
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
        }
    }
    /**
     * Pairs with onAttach: the listener reference lives only while the fragment is attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    @Override
    public void onPause() {

        // Paired with the registration in onResume so no preference change reaches this fragment while
        // it is not in that state.
        getPreferenceManager().getSharedPreferences().
                unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
    /**
     * Rebuilds the notification section on each resume. The host must be a Home, or the cast below
     * throws ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The switch is set from AppUtils' stored reminder state before restyling, because
        // applyPreferenceStyles picks the text color or gray from isChecked.
        SwitchCompatPreference notifications = findPreference("notifications");

        notifications.setChecked(AppUtils.isReminderEnabled((Home) getActivity()));

        applyPreferenceStyles();
        getPreferenceManager().getSharedPreferences().
                registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
    /**
     * Reapplies the stored language, falling back to "en_EN", before the view is styled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseAuth.getInstance();
        String language = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("language", "en_EN");
        AppUtils.setLocale(getActivity(), language);

        System.out.println("SettingFragment debug " + AppUtils.shouldShowWeightDialog(getActivity()));
        // Shows the weight dialog once when requested. The flag is cleared before the dialog
        // opens, so recreating the view does not show it again. The first run is left to onCreate.
        if (AppUtils.shouldShowWeightDialog(getActivity()) && !AppUtils.isFirstRun(getActivity())) {
            System.out.println("SettingFragment[onViewCreated] showDialogWeight");
            AppUtils.setShowWeightDialog(getActivity(), Boolean.FALSE);
            WeightPreference weightPreference = findPreference("weight_dialog");
            final WeightDialog dialog;
            dialog = WeightDialog.newInstance(weightPreference.getKey());
            if (dialog != null) {
                dialog.setRefreshPending(true);
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
            }
        }
        // The default divider is removed and DividerDecoration is added in its place. Calling both
        // gives one set of separators.
        view.setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
        applyPreferenceStyles();  //  Apply preferences style

        getListView().addItemDecoration(new DividerDecoration(getContext()));
        setDivider(null);
    }
    /**
     * Routes TimePreference and WeightPreference to the app's own dialog classes and sends every
     * other dialog preference to the androidx default. All of them share one tag. If any fragment
     * with that tag already exists, including the weight dialog opened from onCreate or
     * onViewCreated, the request is dropped.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // check if dialog is already showing
        if (getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") != null) {
            return;
        }

        final PreferenceDialogFragmentCompat dialog;
        if (preference instanceof TimePreference) {
            dialog = TimePreferenceDialog.newInstance(preference.getKey());
        } else if (preference instanceof WeightPreference) {
            dialog = WeightDialog.newInstance(preference.getKey());
        } else {
            dialog = null;
        }

        if (dialog != null) {
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
        }
        else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * No-op. The fragment declares this listener but takes no action on item clicks.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        return;
    }
    /**
     * Works in two passes. The first applies the changed key: reminder keys reschedule, language
     * sets the locale, the color keys log and store the color, and original_theme switched on
     * restores the default colors. The second pass restarts Home for language, either color key,
     * or original_theme when it is true. For example, "language" changed to anything causes a
     * restart, and "original_theme" set to false does nothing.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Activity activity = getActivity();

        // Any change to the reminder window, interval, sound or vibration reschedules reminders
        // and rebuilds the screen through onNotificationStatusChanged.
        if (key.equals("start_time") || key.equals("end_time") || key.equals("interval") || key.equals("sound") || key.equals("sound_enabled") || key.equals("vibrate_enabled")) {
            onNotificationStatusChanged(activity, true);
        } else if (key.equals("language")) {
            String language = sharedPreferences.getString("language", "en_EN");
            AppUtils.setLocale(activity, language);
        } else if (key.equals("body_color")) {
            //  Change body color
            Bundle b = new Bundle();
            b.putString("Action", "ChangeBodyColor");
            analytics.logEvent("Settings", b);

            // A missing value reads as 0. The callback fires only after a write, so the key is
            // normally present.
            AppUtils.setBodyColor(activity, sharedPreferences.getInt("body_color", 0));
        } else if (key.equals("text_color")) {  //  Change text color
            Bundle b = new Bundle();
            b.putString("Action", "ChangeTextColor");
            analytics.logEvent("Settings", b);
            AppUtils.setTextColor(activity, sharedPreferences.getInt("text_color", 0));
        }  else if (key.equals("original_theme")) {     // Original theme
            if (sharedPreferences.getBoolean("original_theme", true)) {
                AppUtils.setBodyColor(activity, activity.getResources().getColor(R.color.blue_background));
                AppUtils.setTextColor(activity, activity.getResources().getColor(R.color.black));
                AmbilWarnaPreference fontColorPreference = (AmbilWarnaPreference) findPreference("text_color");
                fontColorPreference.forceSetValue(AppUtils.getTextColor(activity));
                AmbilWarnaPreference bodyColorPreference = (AmbilWarnaPreference) findPreference("body_color");
                bodyColorPreference.forceSetValue(AppUtils.getBackgroundColor(activity));
                ((SwitchCompatPreference) findPreference("original_theme")).setChecked(true);
            }
        }
        // && binds tighter than ||, so the getBoolean test applies only to "original_theme". The
        // language and color keys restart Home unconditionally.
        if (key.equals("language") || key.equals("body_color") || key.equals("text_color") ||
                key.equals("original_theme") && sharedPreferences.getBoolean("original_theme", true)) {
            Intent intent = new Intent(activity, Home.class);
            // For language and original_theme, Home finishes and restarts at once. Picking a
            // custom color unchecks original_theme. That write re-enters this method with
            // original_theme reading false, which matches neither branch.
            if (!key.equals("body_color") && !key.equals("text_color")) {
                activity.finish();
            } else {
                ((TwoStatePreference) findPreference("original_theme")).setChecked(false);
                // For free users who are neither premium nor ad-free, each color change advances
                // the "ad_counter_setting" counter. When the counter is reached, ActionCounter is
                // disabled, the interstitial is requested, and the return skips both finish and
                // the restart below. Otherwise, and for every other user, Home finishes and
                // restarts.
                if (AppUtils.isFreeVersion() && !AppUtils.isPremium(getActivity()) && !AppUtils.isAdFree(getActivity())) {
                    AppUtils.incrementCounter(getActivity(), "ad_counter_setting");
                    if (AppUtils.isCounterReached(getActivity(), "ad_counter_setting")) {
                        ActionCounter.setEnabled(false);
                        AdManager.showInterstitialThen(getActivity(), 4);
                        return;
                    } else {
                        activity.finish();
                    }
                } else {
                    activity.finish();
                }
            }
            // The restarted Home receives the current value from AppUtils.getCurrent and
            // showMessage set to false.
            intent.putExtra("current", AppUtils.getCurrent());
            intent.putExtra("showMessage", false);
            startActivity(intent);                 //this will start your activity again
        }

    }
    /**
     * Enforces the host contract at attach time. An activity that does not implement the interface
     * fails fast, with its own name in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Exceptions from the scroll, for example before the list is ready, are printed and swallowed
     * rather than passed to the caller.
     */
    public void scrollToNotificationCategory() {
        try {
            this.scrollToPreference("notification_category");
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sound list is enabled only while "sound_enabled" is true, which defaults to true.
     * Reminders are then rescheduled from the stored preferences, and setupPreferences reapplies
     * every summary, style and listener. The enabled argument is only logged.
     */
    private void onNotificationStatusChanged(Context context, boolean enabled) {
        Preference notificationSoundPreference = findPreference("sound");

        notificationSoundPreference.setEnabled(getPreferenceScreen().getSharedPreferences().getBoolean("sound_enabled", true));
        AppUtils.scheduleReminders(getPreferenceScreen().getSharedPreferences(), context, null);
        setupPreferences();

        Log.d("NOTISTATUS", enabled + "");
    }

    /**
     * Restyles the five notification entries as one group: they use the user's text color when the
     * notifications switch is checked and light gray when it is not. Only the titles get the fixed
     * size.
     */
    private void applyPreferenceStyles() {
        // getDimension returns pixels as a float. The cast truncates it to whole pixels for
        // AbsoluteSizeSpan.
        Integer titleSize = (int) getResources().getDimension(R.dimen.list_preference_title);

        SwitchCompatPreference notifications = (SwitchCompatPreference) findPreference("notifications");
        Preference notificationsSound = (SwitchCompatPreference) findPreference("sound_enabled");
        Preference startTime = (TimePreference) findPreference("start_time");
        Preference endTime = (TimePreference) findPreference("end_time");
        Preference vibrate = (SwitchCompatPreference) findPreference("vibrate_enabled");

        // The title* variables hold each preference's summary and the summary* variables hold its
        // title. Each of these five preferences must have a non-null title and summary, because
        // SpannableString cannot wrap null.
        SpannableString titleNotifications = new SpannableString(notifications.getSummary());
        SpannableString summaryNotifications = new SpannableString(notifications.getTitle());
        SpannableString titleSound = new SpannableString(notificationsSound.getSummary());
        SpannableString summarySound = new SpannableString(notificationsSound.getTitle());
        SpannableString titleStartTime = new SpannableString(startTime.getSummary());
        SpannableString summaryStartTime = new SpannableString(startTime.getTitle());
        SpannableString titleEndTime = new SpannableString(endTime.getSummary());
        SpannableString summaryEndTime = new SpannableString(endTime.getTitle());
        SpannableString titleSVibrate = new SpannableString(vibrate.getSummary());
        SpannableString summaryVibrate = new SpannableString(vibrate.getTitle());

        if (notifications.isChecked()) {
            makeFeatureBlue(titleNotifications, summaryNotifications, titleSound, summarySound,
                    titleStartTime, summaryStartTime, titleEndTime, summaryEndTime,
                    titleSVibrate, summaryVibrate);
        } else {
            makeFeatureDimmed(titleNotifications, summaryNotifications, titleSound, summarySound,
                    titleStartTime, summaryStartTime, titleEndTime, summaryEndTime,
                    titleSVibrate, summaryVibrate);
        }

        // Only the strings taken from getTitle receive the size span. Summaries keep the theme's
        // size.
        summaryNotifications.setSpan(new AbsoluteSizeSpan(titleSize), 0, summaryNotifications.length(), 0);
        summarySound.setSpan(new AbsoluteSizeSpan(titleSize), 0, summarySound.length(), 0);
        summaryStartTime.setSpan(new AbsoluteSizeSpan(titleSize), 0, summaryStartTime.length(), 0);
        summaryEndTime.setSpan(new AbsoluteSizeSpan(titleSize), 0, summaryEndTime.length(), 0);
        summaryVibrate.setSpan(new AbsoluteSizeSpan(titleSize), 0, summaryVibrate.length(), 0);
        summaryVibrate.setSpan(new AbsoluteSizeSpan(titleSize), 0, summaryVibrate.length(), 0);

        // Each string goes back to the field it was read from: summaries to setSummary and titles
        // to setTitle.
        notifications.setSummary(titleNotifications);
        notifications.setTitle(summaryNotifications);
        notificationsSound.setSummary(titleSound);
        notificationsSound.setTitle(summarySound);
        startTime.setSummary(titleStartTime);
        startTime.setTitle(summaryStartTime);
        endTime.setSummary(titleEndTime);
        endTime.setTitle(summaryEndTime);
        vibrate.setSummary(titleSVibrate);
        vibrate.setTitle(summaryVibrate);

    }

    /**
     * Paints all ten strings with the light_gray color resource. Applying these spans marks the
     * notification group as switched off.
     */
    private void makeFeatureDimmed(SpannableString titleNotifications, SpannableString summaryNotifications, SpannableString titleSound, SpannableString summarySound, SpannableString titleStartTime, SpannableString summaryStartTime, SpannableString titleEndTime, SpannableString summaryEndTime, SpannableString titleSVibrate, SpannableString summaryVibrate) {
        titleNotifications.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.light_gray)), 0, titleNotifications.length(), 0);
        summaryNotifications.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.light_gray)), 0, summaryNotifications.length(), 0);
        titleSound.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.light_gray)), 0, titleSound.length(), 0);
        summarySound.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.light_gray)), 0, summarySound.length(), 0);
        titleStartTime.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.light_gray)), 0, titleStartTime.length(), 0);
        summaryStartTime.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.light_gray)), 0, summaryStartTime.length(), 0);
        titleEndTime.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.light_gray)), 0, titleEndTime.length(), 0);
        summaryEndTime.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.light_gray)), 0, summaryEndTime.length(), 0);
        titleSVibrate.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.light_gray)), 0, titleSVibrate.length(), 0);
        summaryVibrate.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.light_gray)), 0, summaryVibrate.length(), 0);
        titleSVibrate.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.light_gray)), 0, titleSVibrate.length(), 0);
        summaryVibrate.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.light_gray)), 0, summaryVibrate.length(), 0);

    }

    /**
     * Paints all ten strings with the text color stored in AppUtils, the same color
     * setupPreferences uses for the other entries.
     */
    private void makeFeatureBlue(SpannableString titleNotifications, SpannableString summaryNotifications, SpannableString titleSound, SpannableString summarySound, SpannableString titleStartTime, SpannableString summaryStartTime, SpannableString titleEndTime, SpannableString summaryEndTime, SpannableString titleSVibrate, SpannableString summaryVibrate) {
        titleNotifications.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(getActivity())), 0, titleNotifications.length(), 0);
        summaryNotifications.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(getActivity())), 0, summaryNotifications.length(), 0);
        titleSound.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(getActivity())), 0, titleSound.length(), 0);
        summarySound.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(getActivity())), 0, summarySound.length(), 0);
        titleStartTime.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(getActivity())), 0, titleStartTime.length(), 0);
        summaryStartTime.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(getActivity())), 0, summaryStartTime.length(), 0);
        titleEndTime.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(getActivity())), 0, titleEndTime.length(), 0);
        summaryEndTime.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(getActivity())), 0, summaryEndTime.length(), 0);
        titleSVibrate.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(getActivity())), 0, titleSVibrate.length(), 0);
        summaryVibrate.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(getActivity())), 0, summaryVibrate.length(), 0);
    }

    /**
     * Builds the screen's state from stored settings. It removes the "biuld_syle" category, colors
     * the category headers and entries, syncs the color pickers, writes summaries, and attaches
     * every click and change listener. It runs from onCreate and again after each reminder change,
     * so each step must tolerate running twice.
     */
    private void setupPreferences() {
        Context c = getActivity();

        Integer titleSize = (int) getResources().getDimension(R.dimen.list_preference_title);
        PreferenceCategory shapeCategory = (PreferenceCategory) findPreference("biuld_syle");
        // The removal is guarded because a second call no longer finds the category.
        if (shapeCategory != null) {
            getPreferenceScreen().removePreference(shapeCategory);
        }

        PreferenceCategory configurationCategory = (PreferenceCategory) findPreference("configuration_category");
        SpannableString configurationText = new SpannableString(configurationCategory.getTitle());
        // Category headers use the background color, while entries below use the text color. This
        // separates headings from items.
        configurationText.setSpan(new ForegroundColorSpan(AppUtils.getBackgroundColor(c)), 0, configurationText.length(), 0);
        configurationCategory.setTitle(configurationText);

        Preference themeCategory = (PreferenceCategory) findPreference("theme_category");
        SpannableString themeCategoryText = new SpannableString(themeCategory.getTitle());
        themeCategoryText.setSpan(new ForegroundColorSpan(AppUtils.getBackgroundColor(c)), 0, themeCategoryText.length(), 0);
        themeCategory.setTitle(themeCategoryText);

        Preference notificationCategory = (PreferenceCategory) findPreference("notification_category");
        SpannableString notificationCategoryText = new SpannableString(notificationCategory.getTitle());
        notificationCategoryText.setSpan(new ForegroundColorSpan(AppUtils.getBackgroundColor(c)), 0, notificationCategoryText.length(), 0);
        notificationCategory.setTitle(notificationCategoryText);

        Preference weightPreferences = findPreference("weight_dialog");
        SpannableString titleSpannable = new SpannableString(weightPreferences.getSummary());
        titleSpannable.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(c)), 0, titleSpannable.length(), 0);
        weightPreferences.setSummary(titleSpannable);

        SpannableString summarySpannable = new SpannableString(weightPreferences.getTitle());
        summarySpannable.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(c)), 0, summarySpannable.length(), 0);
        summarySpannable.setSpan(new AbsoluteSizeSpan(titleSize), 0, summarySpannable.length(), 0);
        weightPreferences.setTitle(summarySpannable);

        Preference appSoundPreferences = findPreference("app_sound");
        SpannableString titleSpannableSound = new SpannableString(appSoundPreferences.getSummary());
        titleSpannableSound.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(c)), 0, titleSpannableSound.length(), 0);
        appSoundPreferences.setSummary(titleSpannableSound);

        SpannableString summarySpannableSound = new SpannableString(appSoundPreferences.getTitle());
        summarySpannableSound.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(c)), 0, summarySpannableSound.length(), 0);
        summarySpannableSound.setSpan(new AbsoluteSizeSpan(titleSize), 0, summarySpannableSound.length(), 0);
        appSoundPreferences.setTitle(summarySpannableSound);

        AmbilWarnaPreference bodyColorPreference = findPreference("body_color");
        // Pushes the stored background color into the color preference so its swatch matches what
        // is in use.
        bodyColorPreference.forceSetValue(AppUtils.getBackgroundColor(c));

        titleSpannable = new SpannableString(bodyColorPreference.getSummary());
        titleSpannable.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(c)), 0, titleSpannable.length(), 0);
        bodyColorPreference.setSummary(titleSpannable);

        summarySpannable = new SpannableString(bodyColorPreference.getTitle());
        summarySpannable.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(c)), 0, summarySpannable.length(), 0);
        summarySpannable.setSpan(new AbsoluteSizeSpan(titleSize), 0, summarySpannable.length(), 0);
        bodyColorPreference.setTitle(summarySpannable);

        AmbilWarnaPreference fontColorPreference = (AmbilWarnaPreference) findPreference("text_color");
        fontColorPreference.forceSetValue(AppUtils.getTextColor(c));
        titleSpannable = new SpannableString(fontColorPreference.getSummary());
        titleSpannable.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(c)), 0, titleSpannable.length(), 0);
        fontColorPreference.setSummary(titleSpannable);

        summarySpannable = new SpannableString(fontColorPreference.getTitle());
        summarySpannable.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(c)), 0, summarySpannable.length(), 0);
        summarySpannable.setSpan(new AbsoluteSizeSpan(titleSize), 0, summarySpannable.length(), 0);
        fontColorPreference.setTitle(summarySpannable);

        Preference themePreference = findPreference("original_theme");
        summarySpannable = new SpannableString(themePreference.getTitle());
        summarySpannable.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(c)), 0, summarySpannable.length(), 0);
        summarySpannable.setSpan(new AbsoluteSizeSpan(titleSize), 0, summarySpannable.length(), 0);
        themePreference.setTitle(summarySpannable);

        SharedPreferences settings = getPreferenceManager().getSharedPreferences();
        settings.getString("interval", "3600000");
        ListPreference listPreference = (ListPreference) findPreference("interval");
        // The interval's summary shows the label of its selected entry.
        listPreference.setSummary(listPreference.getEntry());
        // "sound" is stored as a numeric string, defaulting to "1", and is used later to index the
        // sound name array. For example, "2" shows names[2]. A non-numeric value throws
        // NumberFormatException, and an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        int soundIndex = Integer.parseInt(settings.getString("sound", "1"));
        CustomPreference backgroundPref = findPreference("background");

        // Logs the click, then applies the ad counter gate. When the counter is reached, only the
        // interstitial is requested. Otherwise the background dialog opens for the current value
        // from AppUtils.getCurrent.
        backgroundPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Bundle b = new Bundle();
                b.putString("Action", "ChangeBackground");
                analytics.logEvent("Settings", b);

                if (AppUtils.isFreeVersion() &&
                        !AppUtils.isPremium(getActivity()) && !AppUtils.isAdFree(getActivity())) {
                    AppUtils.incrementCounter(getActivity(), "ad_counter_setting");
                    if (AppUtils.isCounterReached(getActivity(), "ad_counter_setting")) {
                        Log.d("INTERSTITIAL", "debe mostar aviso");
                        AdManager.showInterstitialThen(getActivity(), 1);
                        return false;
                    }
                }
                AppUtils.showBackgroundDialog((Home) getActivity(), AppUtils.getCurrent());   // Background dialog
                return false;
            }
        });

        SpannableString titleBackground = new SpannableString(backgroundPref.getTitle());
        titleBackground.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(getActivity())), 0, titleBackground.length(), 0);
        titleBackground.setSpan(new AbsoluteSizeSpan(titleSize), 0, titleBackground.length(), 0);

        backgroundPref.setTitle(titleBackground);


        // Subscriptions
        CustomPreference subscriptionPrefence = (CustomPreference) findPreference("manage_subscription");

        // Free builds open SubscriptionActivity and other builds open ManageSubscriptionActivity.
        // Both receive "current" set to 4.
        subscriptionPrefence.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;

                if (AppUtils.isFreeVersion()) {
                    intent = new Intent(getActivity(), SubscriptionActivity.class);
                } else {
                    intent = new Intent(getActivity(), ManageSubscriptionActivity.class);
                }

                intent.putExtra("current", 4);
                startActivity(intent);

                return false;
            }
        });

        SpannableString manageSubscriptionSpannable = new SpannableString(subscriptionPrefence.getTitle());
        manageSubscriptionSpannable.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(getActivity())), 0, manageSubscriptionSpannable.length(), 0);
        manageSubscriptionSpannable.setSpan(new AbsoluteSizeSpan(titleSize), 0, manageSubscriptionSpannable.length(), 0);

        subscriptionPrefence.setTitle(manageSubscriptionSpannable);

        ListPreference sound = (ListPreference) findPreference("sound");

        // Previews the chosen sound unless the ringer is silent. "1" and "2" play bundled raw
        // sounds, and any other value plays the system default notification sound. Returning true
        // lets the new value be stored, which then reaches onSharedPreferenceChanged.
        sound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

                // Preview the chosen sound unless the phone is silenced
                if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    MediaPlayer mp = null;
                    if (newValue.toString().compareTo("1") == 0) {
                        mp = MediaPlayer.create(getActivity(), R.raw.water_poured_from_jug_into_large_glass);
                    } else if (newValue.toString().compareTo("2") == 0) {
                        mp = MediaPlayer.create(getActivity(), R.raw.drink);
                    } else {
                        mp = MediaPlayer.create(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                    }
                    // MediaPlayer.create returns null when the source cannot be prepared. Each
                    // player that starts is released when playback completes.
                    if (mp != null) {
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (mp != null) mp.release();
                            }
                        });
                    }
                }

                return true;
            }

        });

        sound.setSummary(AppUtils.getSoundNames(getResources())[soundIndex]);
        String start_time = settings.getString("start_time", "10:00");
        Preference start_timePref = findPreference("start_time");
        // "hh:mm a" gives 12-hour times with an AM/PM marker. For example, a time at 20:00 shows
        // as "08:00 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        start_timePref.setSummary(sdf.format(AppUtils.parseTime(getActivity(), start_time)));
        String end_time = settings.getString("end_time", "20:00");
        Preference end_timePref = findPreference("end_time");
        end_timePref.setSummary(sdf.format(AppUtils.parseTime(getActivity(), end_time)));

        // The summary is read before the Chinese entry lists are swapped in, so it reflects the
        // entries that were loaded from XML.
        ListPreference language = (ListPreference) getPreferenceScreen().findPreference("language");
        language.setSummary(language.getEntry());
        if (AppUtils.isChineseVersion()) {
            language.setEntries(getResources().getStringArray(R.array.languagesChinese));
            language.setEntryValues(getResources().getStringArray(R.array.languagesValuesChinese));
        }

        // The backup listener applies the same ad gate as the background click. When the counter
        // is reached, the interstitial is requested and createBackup is skipped for that click.
        Preference.OnPreferenceClickListener customPrefListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (AppUtils.isFreeVersion() &&
                        !AppUtils.isPremium(getActivity()) && !AppUtils.isAdFree(getActivity())) {
                    AppUtils.incrementCounter(getActivity(), "ad_counter_setting");
                    if (AppUtils.isCounterReached(getActivity(), "ad_counter_setting")) {
                        Log.d("INTERSTITIAL", "debe mostar aviso");
                        AdManager.showInterstitialThen(getActivity(), 2);
                        return true;
                    }
                }
                ((Home) context).createBackup();

                return true;
            }
        };

        //  Backup

        Preference backupPref = findPreference("backup");
        backupPref.setOnPreferenceClickListener(customPrefListener);
        SpannableString backupText = new SpannableString(backupPref.getTitle());
        backupText.setSpan(new AbsoluteSizeSpan(titleSize), 0, backupText.length(), 0);
        backupPref.setTitle(backupText);


        //  Restore

        customPrefListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (AppUtils.isFreeVersion() &&
                        !AppUtils.isPremium(getActivity()) && !AppUtils.isAdFree(getActivity())) {
                    AppUtils.incrementCounter(getActivity(), "ad_counter_setting");
                    if (AppUtils.isCounterReached(getActivity(), "ad_counter_setting")) {
                        AdManager.showInterstitialThen(getActivity(), 3);
                        return true;
                    }
                }

                ((Home) context).restoreBackup();

                return true;
            }
        };

        Preference restorePref = findPreference("restore_backup");
        restorePref.setOnPreferenceClickListener(customPrefListener);
        SpannableString restoreText = new SpannableString(restorePref.getTitle());
        restoreText.setSpan(new AbsoluteSizeSpan(titleSize), 0, restoreText.length(), 0);
        restorePref.setTitle(restoreText);


        // The switch is set from AppUtils' reminder flag rather than its own stored value.
        SwitchCompatPreference notificationsPreference = (SwitchCompatPreference) findPreference("notifications");
        notificationsPreference.setChecked(AppUtils.isReminderEnabled((Home) getActivity()));

        // Stores the reminder flag, mirrors it on the switch, then reschedules and rebuilds
        // through onNotificationStatusChanged. Returning true also lets the preference persist the
        // value.
        notificationsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppUtils.setReminderEnabled(context, (Boolean) newValue);
                notificationsPreference.setChecked(((Boolean) newValue));
                onNotificationStatusChanged(context, ((Boolean) newValue).booleanValue());
                return true;
            }
        });

        // Opens the More activity using the context captured at the start of setupPreferences.
        CustomPreference morePref = (CustomPreference) findPreference("more");

        morePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(c, More.class);
                startActivity(intent);
                return true;
            }
        });

        // Runs last, after the notifications switch is set, because the styling reads its checked
        // state.
        applyPreferenceStyles();
    }

    /**
     * Declares no methods. onAttach uses it only to check the host activity's type.
     */
    public interface OnFragmentInteractionListener {

    }
}
