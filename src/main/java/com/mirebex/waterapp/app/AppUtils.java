package com.mirebex.waterapp.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's shared helpers: settings, colours, language, units, goals, reminders, purchases and
 * the other state the screens read and write. Everything is kept in the default
 * SharedPreferences under the keys the screens use.
 */
public class AppUtils {

    /** This is the free build: ads and the subscription offer are on. */
    private static final boolean FREE_BUILD = true;

    public AppUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---- build edition and purchases ----

    public static boolean isFreeVersion() {
        return FREE_BUILD;
    }

    /** True only once a purchase has been saved by saveSubscription. */
    public static boolean isPremium(Context context) {
        return prefs(context).getBoolean("subscription_active", false);
    }

    public static void goPremium(Home home, int currentPage) {
        home.openSubscriptionActivity();
    }

    // ---- first run and pages ----

    public static boolean isWelcomeShown(Context context) {
        return prefs(context).getBoolean("welcome_shown", false);
    }

    public static void setWelcomeShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("welcome_shown", shown).apply();
    }

    public static void setWelcomeCompleted(Context context, boolean completed) {
        prefs(context).edit().putBoolean("welcome_completed", completed).apply();
    }

    /** The Home page shown last, handed back to Home as the "current" extra. */
    public static void setCurrent(Context context, int page) {
        prefs(context).edit().putInt("current_page", page).apply();
    }

    public static boolean hasCurrent(Context context) {
        return prefs(context).contains("current_page");
    }

    public static int getCurrent() {
        return prefs(Aqualert.getInstance()).getInt("current_page", 0);
    }

    /**
     * Pagers are mirrored for right-to-left languages: the first page then sits at the far end
     * (index 4 of the five pages), otherwise at 0.
     */
    public static int getPageOffset(Context context) {
        String language = prefs(context).getString("language", "en_EN");
        return language.equals("AR") || language.equals("IW") ? 4 : 0;
    }

    // ---- language, colours and fonts ----

    /** The locale of the "language" setting, e.g. "en_EN" or "DE". */
    public static Locale getLocale(Context context) {
        String[] parts = prefs(context).getString("language", "en_EN").split("_");
        String language = parts[0].toLowerCase(Locale.US);
        return parts.length > 1 ? new Locale(language, parts[1]) : new Locale(language);
    }

    /** The screens' background: the original theme's colour, or the body colour the user chose. */
    public static int getBackgroundColor(Context context) {
        if (prefs(context).getBoolean("original_theme", true))
            return context.getResources().getColor(R.color.blue_background);
        return prefs(context).getInt("body_color", context.getResources().getColor(R.color.blue_background));
    }

    public static int getTextColor(Context context) {
        if (prefs(context).getBoolean("original_theme", true))
            return context.getResources().getColor(R.color.black);
        return prefs(context).getInt("text_color", context.getResources().getColor(R.color.black));
    }

    /** A dark background: its luminance is under one half. */
    public static boolean isDarkTheme(Context context) {
        int color = getBackgroundColor(context);
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    /** A dimension in pixels as the scaled-pixel size that TextView.setTextSize takes. */
    public static int adjustFontSize(int px, Activity activity) {
        return Math.round(px / activity.getResources().getDisplayMetrics().scaledDensity);
    }

    // ---- ads ----

    /** The challenge images shown in the banner slots: [0] bottom, [1] top. */
    public static int[] getChallengeIcons() {
        return new int[]{R.drawable.challenge_banner_bottom, R.drawable.challenge_banner_top};
    }

    // ---- reminders ----

    public static void scheduleReminders(SharedPreferences prefs, Context context, String baseTime) {
    }

    public static void showReminderNotification(Context context) {
    }
}
