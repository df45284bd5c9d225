package com.mirebex.waterapp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import app.db.ServingSize;
import app.db.WaterDatabase;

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
        return toLocale(prefs(context).getString("language", "en_EN"));
    }

    private static Locale toLocale(String language) {
        String[] parts = language.split("_");
        String code = parts[0].toLowerCase(Locale.US);
        return parts.length > 1 ? new Locale(code, parts[1]) : new Locale(code);
    }

    /** Applies a "language" code such as "en_EN" or "DE" to the app's resources. */
    public static void setLocale(Context context, String language) {
        Locale locale = toLocale(language);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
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

    /**
     * Sets the next reminder one "interval" after baseTime ("HH:mm"), or after now when it is
     * null, through AlarmReceiver, which keeps it inside start_time..end_time. With reminders off
     * ("notifications" false) it sets none and cancels the pending one: AlarmReceiver sets no
     * alarm for interval 0.
     */
    public static void scheduleReminders(SharedPreferences prefs, Context context, String baseTime) {
        int interval = prefs.getBoolean("notifications", true) ? Integer.parseInt(prefs.getString("interval", "3600000")) : 0;
        new AlarmReceiver().setAlarm(context, interval, baseTime);
    }

    /** After a reboot: the reminder comes back at the time it was set for, when still ahead. */
    public static void scheduleReminders(Context context, String baseTime) {
        scheduleReminders(prefs(context), context, baseTime);
    }

    /** The time one interval before the saved next reminder, while it is still ahead; else null. */
    public static String getReminderTimes(Context context) {
        long next = prefs(context).getLong("next_alarm_time", 0);
        if (next <= System.currentTimeMillis()) return null;
        long base = next - Integer.parseInt(prefs(context).getString("interval", "3600000"));
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(base));
    }

    public static void scheduleAlarms(Context context) {
        scheduleReminders(prefs(context), context, null);
    }

    /** Loads the settings' defaults, for the receivers that run before any screen. */
    public static void initPreferences(SharedPreferences prefs, Context context, String baseTime) {
        androidx.preference.PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    }

    /**
     * At the app's start the reminder is posted when one is due: the next reminder's time has
     * passed while the app was not running, inside the day's window and under the goal.
     */
    public static void showReminderNotification(Context context) {
        if (prefs(context).getLong("next_alarm_time", Long.MAX_VALUE) < System.currentTimeMillis()
                && new AppUtils().getDailyPercentage(context, 0) < 100) {
            // As in AlarmReceiver: a start refused in the background must not stop the app.
            try {
                context.startService(new Intent(context, SchedulingService.class));
            } catch (Exception e) {
                Log.d("ALARM", e.getMessage());
            }
        }
    }

    public static boolean isReminderEnabled(Context context) {
        return prefs(context).getBoolean("notifications", true);
    }

    /** Reminders off also cancels the pending one, and on sets it. */
    public static void setReminderEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("notifications", enabled).apply();
        scheduleReminders(prefs(context), context, null);
    }

    /** When the next reminder fires, in epoch milliseconds, as AlarmReceiver saved it. */
    public static long getNextReminderTime(Context context) {
        return prefs(context).getLong("next_alarm_time", System.currentTimeMillis());
    }

    public static void saveNextAlarmTime(Context context, long time) {
        prefs(context).edit().putLong("next_alarm_time", time).apply();
    }
    // ---- units ----

    private static final double ML_PER_OZ = 29.5735;

    /** Millilitres as US fluid ounces. */
    public static double mlToOz(double ml) {
        return ml / ML_PER_OZ;
    }

    public static Double ozToMl(double oz) {
        return oz * ML_PER_OZ;
    }

    /** Kilograms as pounds. */
    public static Double convertKg(Double kg) {
        return kg * 2.20462;
    }

    /** Stones as pounds. */
    public static Double convertStone(Double stones) {
        return stones * 14;
    }

    /** A weight in the weight dialog's unit (position 0 kg, 1 lb, 2 st) as pounds. */
    public static double toPounds(double weight, int unit) {
        return unit == 0 ? convertKg(weight) : unit == 2 ? convertStone(weight) : weight;
    }

    // ---- body and daily goal ----

    public static Float getWeight(Context context) {
        return prefs(context).getFloat("weight", 60f);
    }

    /** "kg", "lb" or "st". */
    public static String getWeightUnit(Context context) {
        return prefs(context).getString("weight_unit", "kg");
    }

    /** Index of the activity level, from 0 (sedentary) up. */
    public static Integer getActivityLevel(Context context) {
        return prefs(context).getInt("activity", 1);
    }

    /** A hot day. */
    public static Boolean isHotDay(Context context) {
        return prefs(context).getBoolean("hot_day", false);
    }

    /** Age in years; 0 when unknown. */
    public static Integer getAge(Context context) {
        return prefs(context).getInt("age", 0);
    }

    /** True for a man. */
    public static Boolean isMale(Context context) {
        return prefs(context).getBoolean("is_male", true);
    }

    /** 0 none, 1 pregnancy, 2 breastfeeding. */
    public static Integer getHealthCondition(Context context) {
        if (prefs(context).getBoolean("breastfeeding", false)) return 2;
        if (prefs(context).getBoolean("pregnancy", false)) return 1;
        return 0;
    }

    /**
     * The daily goal in ounces: half the weight in pounds, 6 oz more for each activity level, a
     * tenth less for a woman and over 55, a tenth more on a hot day, and 10 oz more in pregnancy
     * or 24 oz more while breastfeeding.
     */
    public static Double calculateDailyGoal(Double weightLb, Integer activity, Boolean hotDay, Integer age, Boolean isMale, Integer health) {
        double goal = weightLb / 2 + activity * 6;
        if (!isMale) goal *= 0.9;
        if (age > 55) goal *= 0.9;
        if (hotDay) goal *= 1.1;
        if (health == 1) goal += 10;
        else if (health == 2) goal += 24;
        return goal;
    }

    /** The daily goal in ml; "water_intake" holds it in the chosen unit. */
    public static double getDailyGoalMl(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("water_unit", "ml").equals("ml"))
            return prefs.getInt("water_intake", 1706);
        return ozToMl(prefs.getInt("water_intake", 58));
    }

    // ---- the serving size that a drink logs ----

    /** The serving size in ml. */
    public static Float getServingSize(Context context) {
        return prefs(context).getFloat("serving_size", 250f);
    }

    /** The share of the serving that counts as water, 0 to 1. */
    public static Float getServingFactor(Context context) {
        return prefs(context).getFloat("serving_factor", 1f);
    }

    /** The drink type of the serving, an index of R.array.drinkTypes (0 water). */
    public static Integer getDrinkType(Context context) {
        return prefs(context).getInt("drink_type", 0);
    }

    /** The serving's icon, an index of the serving icons. */
    public static int getServingSizeImage(Context context) {
        return prefs(context).getInt("serving_icon", imageForSize(250.0));
    }

    public static String getDrinkName(Context context, int drinkType) {
        return context.getResources().getStringArray(R.array.drinkTypes)[drinkType];
    }

    /** Drinks other than water are shown with their name. */
    public static boolean isDrinkNameVisible(int drinkType) {
        return drinkType != 0;
    }

    public static boolean isDrinkTypeShown(Context context) {
        return isDrinkNameVisible(getDrinkType(context));
    }

    private static final String[] BOTTLE_TYPES = {"glass", "cup", "can", "bottle", "big_bottle", "jug"};

    /** The icon index that fits a serving of ml millilitres. */
    public static int imageForSize(Double ml) {
        if (ml < 200) return 0;
        if (ml < 300) return 1;
        if (ml < 400) return 2;
        if (ml < 600) return 3;
        if (ml < 1000) return 4;
        return 5;
    }

    /** The drawable name of the serving's icon; "_small" names its small version. */
    public static String getBottleType(Context context) {
        return BOTTLE_TYPES[getServingSizeImage(context)];
    }

    // ---- days and totals ----

    /** Today moved by dayOffset days, as "yyyy-MM-dd". */
    public static String getDateKey(Context context, int dayOffset) {
        Calendar day = Calendar.getInstance(Locale.US);
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /** "Today", "Yesterday" or the date of the day dayOffset days from today. */
    public static String getDateText(Context context, int dayOffset) {
        if (dayOffset == 0) return context.getString(R.string.today);
        if (dayOffset == -1) return context.getString(R.string.yesterday);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        return new SimpleDateFormat("EEE d MMM", getLocale(context)).format(day.getTime());
    }

    /** {intake in ml, goal in ml, percent of the goal} of the day dayOffset days from today. */
    public static Object[] getProgress(Context context, int dayOffset) {
        Double intake = new WaterDatabase(context).getTotalForDate(getDateKey(context, dayOffset), "ml");
        Double goal = getDailyGoalMl(context);
        Double percent = goal > 0 ? intake * 100 / goal : 0.0;
        return new Object[]{intake, goal, percent};
    }

    public Double getDailyPercentage(Context context, int dayOffset) {
        return (Double) getProgress(context, dayOffset)[2];
    }

    // ---- advice ----

    /** The message for type "start", "end" (goal reached) or "alert" (far over the goal). */
    public static String getAdvice(Context context, String type) {
        if (type.equals("end")) return context.getString(R.string.advice_end);
        if (type.equals("alert")) return context.getString(R.string.advice_alert);
        return context.getString(R.string.advice_start);
    }

    /**
     * Shows message in a dialog titled for its type ("congratulation", "alert" or "cart"; any
     * other, such as "start", has the app's name). A congratulation plays its sound when the
     * phone rings aloud.
     */
    public static void showAdvice(Context context, String message, String type, int ringerMode) {
        int title = type.equals("congratulation") ? R.string.advice_title_congratulation
                : type.equals("alert") ? R.string.advice_title_alert
                : type.equals("cart") ? R.string.advice_title_cart : R.string.app_name;
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
        if (type.equals("congratulation") && ringerMode == AudioManager.RINGER_MODE_NORMAL
                && prefs(context).getBoolean("app_sound", true)) {
            MediaPlayer player = MediaPlayer.create(context, R.raw.congratulation);
            if (player != null) player.start();
        }
    }

    /** Home has a message to show: it was not opened with "showMessage" false. */
    public static boolean hasPendingMessage(Home home) {
        return home.getIntent().getBooleanExtra("showMessage", true);
    }

    public static void showMessageDialog(Home home, int which) {
        home.getIntent().putExtra("showMessage", false);
        showAdvice(home, getAdvice(home, "start"), "start", AudioManager.RINGER_MODE_SILENT);
    }

    public static boolean isOverlayEnabled(Context context) {
        return prefs(context).getBoolean("overlay_enabled", true);
    }

    public static void setOverlayEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("overlay_enabled", enabled).apply();
    }

    public static boolean isDatabaseRepaired(Context context) {
        return prefs(context).getBoolean("database_repaired", false);
    }

    public static void setDatabaseRepaired(Context context, boolean repaired) {
        prefs(context).edit().putBoolean("database_repaired", repaired).apply();
    }

    /** Only the amount and unit of each drink, without names or times. */
    public static boolean isCompactMode(Context context) {
        return prefs(context).getBoolean("compact_mode", false);
    }

    /** The original theme: views keep their layout colours. */
    public static boolean usesDefaultColors(Context context) {
        return prefs(context).getBoolean("original_theme", true);
    }

    // ---- pages of Home ----

    public static int getServingPage() {
        return 1;
    }

    public static int getRewardsPage() {
        return Home.REWARDS_PAGE;
    }

    public static int getHomeClickPage() {
        return Home.TODAY_PAGE;
    }

    // ---- interstitial counters ----

    private static final int FIRST_AD_AFTER = 3;
    private static final int AD_EVERY = 6;

    public static void incrementCounter(Context context, String counterKey) {
        prefs(context).edit().putInt(counterKey, prefs(context).getInt(counterKey, 0) + 1).apply();
    }

    private static int adThreshold(Context context, String firstTimeKey) {
        return prefs(context).getBoolean(firstTimeKey, true) ? FIRST_AD_AFTER : AD_EVERY;
    }

    /**
     * An interstitial is due once the counter reaches its threshold: 3 actions the first time,
     * 6 after that. The counter then starts again.
     */
    public static boolean shouldShowAd(Context context, String counterKey, String firstTimeKey) {
        if (prefs(context).getInt(counterKey, 0) < adThreshold(context, firstTimeKey)) return false;
        prefs(context).edit().putInt(counterKey, 0).putBoolean(firstTimeKey, false).apply();
        return true;
    }

    /** One action before an interstitial is due, so it can load in time. */
    public static boolean shouldPreloadAd(Context context, String counterKey) {
        int counter = prefs(context).getInt(counterKey, 0);
        return counter == FIRST_AD_AFTER - 1 || counter == AD_EVERY - 1;
    }

    // ---- unlocks ----

    /** Features unlocked by sharing the app or by watching the reward video. */
    public static boolean isUnlocked(Context context) {
        return prefs(context).getBoolean("share_unlocked", false) || isRewardClaimed(context);
    }

    public static void setShareUnlocked(Context context, boolean unlocked) {
        prefs(context).edit().putBoolean("share_unlocked", unlocked).apply();
    }

    public static boolean isAdFreeUnlock(Context context) {
        return prefs(context).getBoolean("ad_free_unlocked", false);
    }

    /** No interstitials: the subscription, or the ad-free unlock. */
    public static boolean isAdFree(Context context) {
        return isPremium(context) || isAdFreeUnlock(context);
    }

    public static void setAdFreeUnlocked(Context context, boolean unlocked) {
        prefs(context).edit().putBoolean("ad_free_unlocked", unlocked).apply();
    }

    /** Shares the app with a friend: the price of the "free for share" unlock. */
    public static void unlockForShare(Home home) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, home.getString(R.string.share_app) + "\n" + home.getString(R.string.store_url));
        home.startActivity(Intent.createChooser(intent, home.getString(R.string.share)));
    }

    public static boolean isRewardClaimed(Context context) {
        return prefs(context).getBoolean("reward_claimed", false);
    }

    public static void setRewardClaimed(Context context, boolean claimed) {
        prefs(context).edit().putBoolean("reward_claimed", claimed).apply();
    }

    /** The reward video is offered to those who have not bought the subscription. */
    public static boolean isRewardOfferActive(Context context) {
        return !isPremium(context);
    }

    /** A reward video has loaded and can be shown. */
    public static boolean isRewardCardEnabled(Context context) {
        return prefs(context).getBoolean("reward_video_ready", false);
    }

    public static void setRewardCardEnabled(Context context, boolean ready) {
        prefs(context).edit().putBoolean("reward_video_ready", ready).apply();
    }

    /** 0 until the offer to buy has been shown. */
    public static int getCartReminderState() {
        return prefs(Aqualert.getInstance()).getInt("cart_reminder_state", 0);
    }

    public static void setCartReminderState(Context context, int state) {
        prefs(context).edit().putInt("cart_reminder_state", state).apply();
    }

    /** The offer to buy comes once the app has been used on three days. */
    public static boolean isCartReminderDue(Context context) {
        return new WaterDatabase(context).countDailyGroups() >= 3;
    }

    // ---- rewards ----

    private static final List<String> FULL_REWARDS_LANGUAGES = Arrays.asList("en_EN", "ES", "PT", "FR", "DE", "IT");

    /** Languages that have every reward, eat_healthy among them; the others count the first four. */
    public static boolean isFullRewardsLanguage(String language) {
        return FULL_REWARDS_LANGUAGES.contains(language);
    }

    public static int[] trimIntArray(int[] values, int length) {
        return Arrays.copyOf(values, Math.min(length, values.length));
    }

    public static String[] trimStringArray(String[] values, int length) {
        return Arrays.copyOf(values, Math.min(length, values.length));
    }

    /** Days in a row, ending the day before dayOffset, whose total reached the daily goal. */
    private static int goalStreak(Context context, int dayOffset) {
        WaterDatabase database = new WaterDatabase(context);
        double goal = getDailyGoalMl(context);
        int streak = 0;
        while (database.getTotalForDate(getDateKey(context, dayOffset - streak - 1), "ml") >= goal) {
            streak++;
        }
        return streak;
    }

    /**
     * Counts the days in a row at goal before the day dayOffset days from today into
     * "count_reward_n" for the n-th reward that takes days (n from 0, as the rewards page counts
     * them), and tells whether the streak has just reached one of them: {Boolean won, Integer streak}.
     */
    public static Object[] checkRewards(Context context, int[] rewardDays, int dayOffset) {
        int streak = goalStreak(context, dayOffset);
        boolean won = false;
        SharedPreferences.Editor editor = prefs(context).edit();
        int n = 0;
        for (int i = 0; i < rewardDays.length; i++) {
            if (rewardDays[i] == 0) continue;
            editor.putInt("count_reward_" + n++, Math.min(streak, rewardDays[i]));
            won |= streak == rewardDays[i];
        }
        editor.apply();
        return new Object[]{won, streak};
    }

    /** The key of the reward the current streak has just reached, or "" for none. */
    public static String getRewardCode(Context context, int[] rewardDays, String[] rewardValues) {
        int streak = goalStreak(context, 0);
        for (int i = 0; i < rewardDays.length; i++) {
            if (rewardDays[i] > 0 && rewardDays[i] == streak) return rewardValues[i];
        }
        return "";
    }

    public static void saveRewardCode(Context context, String rewardKey, boolean won) {
        prefs(context).edit().putBoolean(rewardKey, won).apply();
    }

    // ---- sharing and links ----

    /** The activity's window as a bitmap. */
    public static Bitmap takeScreenshot(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes the bitmap as a PNG to cache/images/name, where the FileProvider serves it. */
    public static void saveImageToCache(Bitmap bitmap, String name, Context context) {
        File folder = new File(context.getCacheDir(), "images");
        folder.mkdirs();
        try (FileOutputStream stream = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            Log.d("SHARE", e.getMessage());
        }
    }

    /** Opens url in the browser (ACTION_VIEW). */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openFacebook(Home home) {
        openUrl(home, home.getString(R.string.facebook_url));
    }

    public static void openInstagram(Home home) {
        openUrl(home, home.getString(R.string.instagram_url));
    }

    public static void openTwitter(Home home) {
        openUrl(home, home.getString(R.string.twitter_url));
    }

    // ---- the challenge ----

    /** The user has joined a challenge team. */
    public static boolean isInChallenge(Context context) {
        return !getChallengeId(context).isEmpty();
    }

    /** The team of the challenge the user has joined, or "". */
    public static String getChallengeId(Context context) {
        return prefs(context).getString("team_id", "");
    }

    /** The user's place in the ranking; 0 before any progress has been sent. */
    public static int getRankingPosition(Context context) {
        return prefs(context).getInt("ranking_position", 0);
    }

    public static boolean isChallengeFinished(Context context) {
        return prefs(context).getBoolean("challenge_finished", false);
    }

    /**
     * Sends the change of today's intake to the user's challenge record: today's total, the
     * running total kept on this device plus the change, and the time of the sync.
     */
    public static void syncChallengeProgress(Context context, FirebaseAuth auth, double newTotal, Double oldTotal) {
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) return;
        float total = prefs(context).getFloat("total_consumption", 0f) + (float) (newTotal - oldTotal);
        prefs(context).edit().putFloat("total_consumption", total).apply();
        Map<String, Object> update = new HashMap<>();
        update.put("todayconsumption", newTotal);
        update.put("totalconsumption", (double) total);
        update.put("datesync", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid()).updateChildren(update, null);
    }

    public static void openRanking(Context context, String user, String challengeId) {
        openUrl(context, Uri.parse(context.getString(R.string.ranking_url)).buildUpon()
                .appendQueryParameter("user", user).appendQueryParameter("team", challengeId).build().toString());
    }
    private static final int[][] STATUS_DRAWABLES = {
            {R.drawable.status_0_0, R.drawable.status_0_1, R.drawable.status_0_2, R.drawable.status_0_3},
            {R.drawable.status_1_0, R.drawable.status_1_1, R.drawable.status_1_2, R.drawable.status_1_3},
            {R.drawable.status_2_0, R.drawable.status_2_1, R.drawable.status_2_2, R.drawable.status_2_3}};

    /** The today page's status art of set (0 to 2) at level 0 (nothing drunk) to 3 (goal met). */
    public static int getStatusDrawable(int set, int level) {
        return STATUS_DRAWABLES[set][level];
    }

    // ---- home-screen widgets ----

    /** An amount in ml as text in the chosen unit: whole ml, or oz with one decimal. */
    private static String formatAmount(Context context, double ml) {
        if (prefs(context).getString("water_unit", "ml").equals("ml"))
            return String.format(getLocale(context), "%d", (int) ml) + context.getString(R.string.ml);
        return String.format(getLocale(context), "%.1f", mlToOz(ml)) + context.getString(R.string.oz);
    }

    /** The progress glass for percent of the goal, in the today page's bands. */
    private static int getMeterDrawable(double percent) {
        if (percent == 0) return R.drawable.meter_main_empty;
        if (percent < 50) return R.drawable.meter_main_quarter;
        if (percent < 75) return R.drawable.meter_main_half;
        if (percent < 100) return R.drawable.meter_main_three_quarter;
        return R.drawable.meter_main_full;
    }

    /**
     * The views every widget shares: the day's total, the drink button, which sends receiver the
     * current serving to log, and the glass, which opens Home. The status line shows the serving
     * the button logs, or that a drink was just logged when the update comes from the button.
     */
    private static RemoteViews widgetViews(Context context, int layout, double intakeMl, int[] ids, boolean fromApp, Class<?> receiver) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        views.setTextViewText(R.id.widget_intake, formatAmount(context, intakeMl));
        views.setTextViewText(R.id.widget_status, fromApp
                ? "+" + formatAmount(context, getServingSize(context)) : context.getString(R.string.widget_drink_logged));

        Float servingSize = getServingSize(context);
        Intent drink = new Intent(context, receiver);
        drink.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        drink.putExtra("ACTION_BUTTON", String.valueOf(servingSize * getServingFactor(context)));
        drink.putExtra("ACTION_BUTTON_SERVING_SIZE", String.valueOf(servingSize));
        drink.putExtra("ACTION_BUTTON_DRINK_TYPE", String.valueOf(getDrinkType(context)));
        drink.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        views.setOnClickPendingIntent(R.id.widget_drink, PendingIntent.getBroadcast(context, layout, drink,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        views.setOnClickPendingIntent(R.id.glass_main, PendingIntent.getActivity(context, 0,
                new Intent(context, Home.class), PendingIntent.FLAG_IMMUTABLE));
        return views;
    }

    /** The large widget: total, goal, percent and the progress glass. */
    public static RemoteViews buildWidgetViews(Context context, double percent, double intakeMl, double goalMl, int[] ids, boolean fromApp) {
        RemoteViews views = widgetViews(context, R.layout.widget_large, intakeMl, ids, fromApp, AqualertWidgetIntentReceiver.class);
        views.setTextViewText(R.id.widget_goal, formatAmount(context, goalMl));
        views.setTextViewText(R.id.widget_percent, (int) percent + "%");
        views.setImageViewResource(R.id.glass_main, getMeterDrawable(percent));
        return views;
    }

    public static RemoteViews buildShortWidgetViews(Context context, double intakeMl, int[] ids, boolean fromApp) {
        return widgetViews(context, R.layout.widget_short, intakeMl, ids, fromApp, AqualertWidgetShortIntentReceiver.class);
    }

    public static RemoteViews buildSmallWidgetViews(Context context, double intakeMl, int[] ids, boolean fromApp) {
        return widgetViews(context, R.layout.widget_small, intakeMl, ids, fromApp, AqualertWidgetSmallIntentReceiver.class);
    }
    // ---- reminder notification ----

    /** A "HH:mm" time of today. */
    public static Date parseTime(Context context, String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String getNotificationTitle(Context context, String type) {
        return context.getString(R.string.notification_title);
    }

    /** The reminder's text: how much is left to drink today. */
    public static String getNotificationText(Context context, String type) {
        Object[] progress = getProgress(context, 0);
        double left = Math.max(0, (Double) progress[1] - (Double) progress[0]);
        return context.getString(R.string.notification_text, formatAmount(context, left));
    }

    /** The reminder is the short one, with only OK and cancel, in this build: no. */
    public static boolean useSimpleNotification() {
        return SIMPLE_NOTIFICATION;
    }

    private static final boolean SIMPLE_NOTIFICATION = false;

    /** Today's date key and the unit, as WaterDatabase.getTotalForDate takes them. */
    public String[] getDateKeyAndUnit(Context context, int dayOffset) {
        return new String[]{getDateKey(context, dayOffset), prefs(context).getString("water_unit", "ml")};
    }

    /** The last distinct drinks logged, newest first: {quantity, serving size, drink type}. */
    public static Object[][] getServingSizeRecords(Context context, int count) {
        return new WaterDatabase(context).getRecentQuantities(count);
    }
    // ---- choosing the serving ----

    public static void setServingSize(Context context, Float ml) {
        prefs(context).edit().putFloat("serving_size", ml).apply();
    }

    public static void setServingSizePercentage(Context context, Float factor) {
        prefs(context).edit().putFloat("serving_factor", factor).apply();
    }

    public static void setDrinkType(Context context, int drinkType) {
        prefs(context).edit().putInt("drink_type", drinkType).apply();
    }

    public static void setServingSizeImage(Context context, int icon) {
        prefs(context).edit().putInt("serving_icon", icon).apply();
    }

    /** The reminder offers drinks to log from it. */
    public static boolean isDrinkActionsEnabled(Context context) {
        return prefs(context).getBoolean("drink_actions", true);
    }

    /** Now is outside the day's reminder window, start_time..end_time. */
    public static boolean isQuietHours(Context context) {
        Date now = new Date();
        Date start = parseTime(context, prefs(context).getString("start_time", "10:00"));
        Date end = parseTime(context, prefs(context).getString("end_time", "20:00"));
        boolean inside = start.before(end) ? !now.before(start) && !now.after(end) : !now.before(start) || !now.after(end);
        return !inside;
    }
    private static final Integer[] SERVING_ICONS = {R.drawable.glass, R.drawable.cup, R.drawable.can,
            R.drawable.bottle, R.drawable.big_bottle, R.drawable.jug};

    /** The serving icons, by icon index. */
    public static Integer[] getServingSizeIcons() {
        return SERVING_ICONS;
    }

    public static ServingSize[] getServingSizes(Context context) {
        return new WaterDatabase(context).getServingSizes();
    }

    public static void deleteServingSize(Context context, Integer id) {
        new WaterDatabase(context).deleteServingSize(id);
    }

    /** Adding servings of one's own is left out: no. */
    public static boolean isBasicMode(Context context) {
        return prefs(context).getBoolean("basic_mode", false);
    }

    // ---- subscription ----

    /** Stores what SubscriptionActivity found: whether a purchase exists, its SKU and its price. */
    public static void saveSubscription(Context context, boolean hasPurchase, String skuId, String price) {
        prefs(context).edit().putBoolean("subscription_active", hasPurchase)
                .putString("subscription_sku", skuId).putString("subscription_price", price).apply();
    }

    /** The SKU saved by saveSubscription, or null. */
    public static String getSubscriptionSku(Context context) {
        return prefs(context).getString("subscription_sku", null);
    }

    /** The price text saved by saveSubscription, or null. */
    public static String getSubscriptionPrice(Context context) {
        return prefs(context).getString("subscription_price", null);
    }

    // ---- charts ----

    /**
     * The body settings in the nine slots the goal screens read: {weight, weight unit, Integer
     * activity, water unit, Integer goal ("water_intake", in the water unit), Boolean man,
     * Boolean pregnancy, Boolean breastfeeding, Boolean hot day}.
     */
    public Object[] getSettings(Context context) {
        String unit = prefs(context).getString("water_unit", "ml");
        Integer goal = prefs(context).getInt("water_intake", unit.equals("ml") ? 1706 : 58);
        return new Object[]{getWeight(context), getWeightUnit(context), getActivityLevel(context), unit, goal,
                isMale(context), prefs(context).getBoolean("pregnancy", false),
                prefs(context).getBoolean("breastfeeding", false), isHotDay(context)};
    }

    /** A date written with pattern; text that is no such date (no record yet: "") is the epoch. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (java.text.ParseException e) {
            return new Date(0);
        }
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** The text with its first letter in upper case: "october 2024" becomes "October 2024". */
    public static String capitalize(String text) {
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** The days from one "yyyy-MM-dd" date to another, both counted: from a day to itself is 1. */
    public static long daysBetween(String from, String to) {
        long millis = parseDate(to, "yyyy-MM-dd").getTime() - parseDate(from, "yyyy-MM-dd").getTime();
        return Math.round(millis / 86400000.0) + 1;
    }

    /** Weeks start on Sunday where the language's locale says so and always in Arabic, else on Monday. */
    private static boolean weekStartsOnSunday(Context context) {
        return Calendar.getInstance(getLocale(context)).getFirstDayOfWeek() == Calendar.SUNDAY
                || prefs(context).getString("language", "en_EN").equals("AR");
    }

    /** The first day of the week weekOffset weeks from this one (0 this week, -1 the one before). */
    private static Calendar weekStart(Context context, int weekOffset) {
        Calendar day = Calendar.getInstance(Locale.US);
        int first = weekStartsOnSunday(context) ? Calendar.SUNDAY : Calendar.MONDAY;
        day.add(Calendar.DAY_OF_YEAR, -((day.get(Calendar.DAY_OF_WEEK) - first + 7) % 7) + 7 * weekOffset);
        return day;
    }

    /**
     * The weekly chart's week, weekOffset weeks from this one: {start "yyyy-MM-dd", end
     * "yyyy-MM-dd", start Date, end Date, Integer 7 (its days)}.
     */
    public Object[] getWeekRange(Context context, int weekOffset) {
        Calendar start = weekStart(context, weekOffset);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_YEAR, 6);
        return new Object[]{formatDate(start.getTime(), "yyyy-MM-dd"), formatDate(end.getTime(), "yyyy-MM-dd"),
                start.getTime(), end.getTime(), 7};
    }

    /**
     * The days of that week from its start: {the label under the day's bar (its day of the month),
     * the day of the month, or "now" for today}. Neither holds a '-'.
     */
    public String[][] getWeekDays(Context context, int weekOffset) {
        Calendar day = weekStart(context, weekOffset);
        String today = formatDate(new Date(), "yyyy-MM-dd");
        String[][] days = new String[7][];
        for (int i = 0; i < 7; i++) {
            String dayOfMonth = String.format(getLocale(context), "%d", day.get(Calendar.DAY_OF_MONTH));
            days[i] = new String[]{dayOfMonth, formatDate(day.getTime(), "yyyy-MM-dd").equals(today) ? "now" : dayOfMonth};
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return days;
    }

    /** The weekly chart's promotion card: none in this build. */
    public static boolean showStateCapitolCard(Context context) {
        return false;
    }

    /**
     * The monthly chart's six months, the last of them this month, offset years back (0 this
     * year): {first month, last month, year}. Months count from January of that year (0), so
     * the months before it are negative: -1 is the December before.
     */
    public static int[] getMonthRange(int offset) {
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH);
        return new int[]{month - 5, month, now.get(Calendar.YEAR) + offset};
    }

    /**
     * The months up to and including this one on getMonthRange's scale (1 in January): less a
     * window's first month, it is the six months the monthly average divides by, in every window.
     */
    public int getDayCount() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** The first day of month of year; months out of 0..11 run into the years around it. */
    private static Calendar monthStart(int year, int month) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, month, 1);
        return day;
    }

    /** {first day, last day} of the month. */
    public Date[] getDates(int year, int month) {
        Calendar day = monthStart(year, month);
        Date first = day.getTime();
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new Date[]{first, day.getTime()};
    }

    /** The month is this month. */
    public boolean isThisMonth(int year, int month) {
        Calendar day = monthStart(year, month);
        Calendar now = Calendar.getInstance();
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.MONTH) == now.get(Calendar.MONTH);
    }

    /** Today's day of the month: the days of this month so far. */
    public int getToday() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public int getDaysInMonth(int year, int month) {
        return monthStart(year, month).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The month's name and year in the language, e.g. "october 2024". */
    public static String getDateString(int year, int month, String language) {
        return new SimpleDateFormat("MMMM yyyy", toLocale(language)).format(monthStart(year, month).getTime());
    }

    /** The months' short names in the language, first to last: the headers over the bars. */
    public static String[] getMonthLabels(int first, int last, String language) {
        String[] names = new java.text.DateFormatSymbols(toLocale(language)).getShortMonths();
        String[] labels = new String[last - first + 1];
        for (int month = first; month <= last; month++) labels[month - first] = names[Math.floorMod(month, 12)];
        return labels;
    }

    /** The months' numbers (1 for January), first to last: the labels under the bars. */
    public static String[] getAxisLabels(int first, int last) {
        String[] labels = new String[last - first + 1];
        for (int month = first; month <= last; month++) labels[month - first] = String.valueOf(Math.floorMod(month, 12) + 1);
        return labels;
    }

    // ---- settings ----

    /** A number as the dialog shows it in the app's language; 0 when there is none. */
    public static double parseNumber(Context context, Object text) {
        try {
            return NumberFormat.getInstance(getLocale(context)).parse(String.valueOf(text)).doubleValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The daily goal the weight dialog's fields give, in the unit chosen in it. */
    private static double goalOf(View dialogView) {
        Context context = dialogView.getContext();
        Double weight = toPounds(parseNumber(context, ((Spinner) dialogView.findViewById(R.id.weight_number)).getSelectedItem()),
                ((Spinner) dialogView.findViewById(R.id.weight_type_spinner)).getSelectedItemPosition());
        int health = ((CheckBox) dialogView.findViewById(R.id.activity_breastfeeding)).isChecked() ? 2
                : ((CheckBox) dialogView.findViewById(R.id.activity_pregnancy)).isChecked() ? 1 : 0;
        Double goal = calculateDailyGoal(weight,
                ((Spinner) dialogView.findViewById(R.id.activity_spinner)).getSelectedItemPosition(),
                ((CheckBox) dialogView.findViewById(R.id.hot_day)).isChecked(), getAge(context),
                ((Spinner) dialogView.findViewById(R.id.gender_spinner)).getSelectedItemPosition() == 0, health);
        return waterUnitOf(dialogView).equals("ml") ? ozToMl(goal) : goal;
    }

    private static String waterUnitOf(View dialogView) {
        return dialogView.getResources().getStringArray(R.array.water_units_values)
                [((Spinner) dialogView.findViewById(R.id.water_unit_spinner)).getSelectedItemPosition()];
    }

    /** Writes the goal the weight dialog's fields give into its goal field. */
    public void updateGoalText(View dialogView) {
        ((TextView) dialogView.findViewById(R.id.water_intake_id))
                .setText(String.format(getLocale(dialogView.getContext()), "%d", (int) goalOf(dialogView)));
    }

    /** Saves the weight dialog's fields, and its goal field as the daily goal ("water_intake"). */
    public void saveWeight(View dialogView) {
        Context context = dialogView.getContext();
        int goal = (int) parseNumber(context, ((TextView) dialogView.findViewById(R.id.water_intake_id)).getText());
        prefs(context).edit()
                .putFloat("weight", (float) parseNumber(context, ((Spinner) dialogView.findViewById(R.id.weight_number)).getSelectedItem()))
                .putString("weight_unit", context.getResources().getStringArray(R.array.weight_units)
                        [((Spinner) dialogView.findViewById(R.id.weight_type_spinner)).getSelectedItemPosition()])
                .putInt("activity", ((Spinner) dialogView.findViewById(R.id.activity_spinner)).getSelectedItemPosition())
                .putBoolean("is_male", ((Spinner) dialogView.findViewById(R.id.gender_spinner)).getSelectedItemPosition() == 0)
                .putBoolean("pregnancy", ((CheckBox) dialogView.findViewById(R.id.activity_pregnancy)).isChecked())
                .putBoolean("breastfeeding", ((CheckBox) dialogView.findViewById(R.id.activity_breastfeeding)).isChecked())
                .putBoolean("hot_day", ((CheckBox) dialogView.findViewById(R.id.hot_day)).isChecked())
                .putString("water_unit", waterUnitOf(dialogView))
                .putInt("water_intake", goal > 0 ? goal : (int) goalOf(dialogView))
                .apply();
    }

    /**
     * The first run: the weight dialog, which then opens by itself, has not been closed yet, so
     * the goal saved is still the default in ml.
     */
    public static boolean isFirstRun(Context context) {
        return prefs(context).getBoolean("first_run", true);
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        prefs(context).edit().putBoolean("first_run", firstRun).apply();
    }

    /** The weight dialog is to open by itself the next time the settings are shown. */
    public static boolean shouldShowWeightDialog(Context context) {
        return prefs(context).getBoolean("show_weight_dialog", false);
    }

    public static void setShowWeightDialog(Context context, Boolean show) {
        prefs(context).edit().putBoolean("show_weight_dialog", show).apply();
    }

    /** The servings offered become the usual ounce sizes. */
    public static void applyOunceDefaults(Context context) {
        new WaterDatabase(context).resetServingSizesMl();
    }

    // ---- backup, restore and Google Fit ----

    /**
     * The backup goes on without the Firebase sign-in when someone is signed in to Firebase
     * already (the challenge account), so that the backup does not replace that account.
     */
    public static boolean skipFirebaseSignIn(Context context) {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /** Nothing to prepare: the App Indexing calls need no setup on this device. */
    public static void prepareAppIndexing() {
    }

    /**
     * What a backup holds: {the registry, column-major as WaterDatabase.getRegistryRows gives it,
     * the serving sizes, row-major as getServingSizeRows gives them}.
     */
    public static Object[] getBackupData(Context context) {
        WaterDatabase db = new WaterDatabase(context);
        return new Object[]{db.getRegistryRows(), db.getServingSizeRows()};
    }

    /** Puts the data of getBackupData back, in place of the registry and serving sizes. */
    public static void restoreBackupData(Context context, Object data) {
        WaterDatabase db = new WaterDatabase(context);
        db.replaceRegistry((Object[][]) ((Object[]) data)[0]);
        db.replaceServingSizes((Object[][]) ((Object[]) data)[1]);
    }

    /** The weight is taken from Google Fit. */
    public static boolean isFitEnabled(Context context) {
        return prefs(context).getBoolean("google_fit", false);
    }

    public static void setFitEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("google_fit", enabled).apply();
    }

    /** This build has a Google Fit client (stood in for in stubs/, as no registry serves it). */
    private static final boolean GOOGLE_FIT_BUILD = true;

    /** Google Fit can't be offered: the weight dialog hides its box. */
    public static boolean isGoogleFitUnavailable() {
        return !GOOGLE_FIT_BUILD;
    }

    /** Shows the prompt to take the weight from Google Fit, with its Skip and Connect buttons. */
    public static Dialog createGoogleFitDialog(Home home) {
        Dialog dialog = new Dialog(home);
        dialog.setContentView(R.layout.dialog_google_fit);
        dialog.show();
        return dialog;
    }

    /** The activity can still show dialogs and take calls: not finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // ---- challenge accounts ----

    public static boolean isValidEmail(String email) {
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The account service takes passwords of 6 characters or more. */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6;
    }

    /** The challenge account signed in on this device. */
    public static void saveUid(Context context, String uid) {
        prefs(context).edit().putString("user_uid", uid).apply();
    }

    /** The challenge account last signed in on this device, or "" before any. */
    public static String getStoredUid(Context context) {
        return prefs(context).getString("user_uid", "");
    }

    /** The password of the challenge account registered on this device. */
    public static void setPassword(Context context, String password) {
        prefs(context).edit().putString("user_password", password).apply();
    }

    public static String getPassword(Context context) {
        return prefs(context).getString("user_password", "");
    }

    /** How the user entered the challenge: 1 signed in, 2 registered. */
    public static void saveLoginStatus(Context context, int status) {
        prefs(context).edit().putInt("login_type", status).apply();
    }

    /** The challenge team the user has joined ("team_id", read by isInChallenge). */
    public static void saveTeamId(Context context, String teamId) {
        prefs(context).edit().putString("team_id", teamId).apply();
    }

    /** The running total of the challenge that syncChallengeProgress adds to, in ml. */
    public static void saveTotalConsumption(Context context, float total) {
        prefs(context).edit().putFloat("total_consumption", total).apply();
    }

    /** The challenge score of the user's record. */
    public static void saveTotalScore(Context context, Double score) {
        prefs(context).edit().putFloat("total_score", score.floatValue()).apply();
    }

    /** The second challenge score of the user's record. */
    public static void saveTotalScore2(Context context, Integer score) {
        prefs(context).edit().putInt("total_score2", score).apply();
    }

    /** When the challenge progress was last taken from or sent to the user's record. */
    public static void saveDateSynced(Context context, String date) {
        prefs(context).edit().putString("date_synced", date).apply();
    }

    /** Signs the challenge account in again with its saved password. */
    public static void signIn(Activity activity, String email, String password) {
        if (email != null && !password.isEmpty()) {
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        }
    }

    // ---- rewards page, reward screen and companion apps ----

    /** Days the streak still lacks for a reward of requiredDays ("count_reward_n" from checkRewards). */
    public static int getDaysLeft(Context context, String counterKey, int requiredDays) {
        return requiredDays - prefs(context).getInt(counterKey, 0);
    }

    /** The reward's flag (saveRewardCode): won by a streak and not yet announced, or claimed. */
    public static boolean isRewardUnlocked(Context context, String rewardKey) {
        return prefs(context).getBoolean(rewardKey, false);
    }

    /** The rewards page's position of the reward just won or claimed. */
    public static void setAchievedReward(Context context, int position) {
        prefs(context).edit().putInt("achieved_reward", position).apply();
    }

    public static int getAchievedReward(Context context) {
        return prefs(context).getInt("achieved_reward", 0);
    }

    /** The reward screen of that kind has been opened. */
    public static boolean isRewardShown(Context context, String rewardKey) {
        return prefs(context).getBoolean("reward_shown_" + rewardKey, false);
    }

    public static void setRewardShown(Context context, String rewardKey, boolean shown) {
        prefs(context).edit().putBoolean("reward_shown_" + rewardKey, shown).apply();
    }

    /** The language the rewards page was last built in. */
    public static void saveLanguage(Context context, String language) {
        prefs(context).edit().putString("reward_language", language).apply();
    }

    /** An announced reward is reported (AdManager.onStringEvent) and its flag cleared. */
    public static boolean isRewardEventEnabled() {
        return true;
    }

    /** Nothing turns the reward report off in this app. */
    public static boolean isEventDisabled(Context context) {
        return false;
    }

    public static String[] removeStringAt(String[] values, int index) {
        List<String> list = new ArrayList<>(Arrays.asList(values));
        list.remove(index);
        return list.toArray(new String[0]);
    }

    public static int[] removeIntAt(int[] values, int index) {
        int[] result = new int[values.length - 1];
        System.arraycopy(values, 0, result, 0, index);
        System.arraycopy(values, index + 1, result, index, values.length - index - 1);
        return result;
    }

    /**
     * The art (a PNG) of the reward at position index of the rewards page, which leaves out
     * eat_healthy in languages without full rewards and haa_challenge outside a challenge. One size
     * of art: size is not used.
     */
    public static int getRewardIconResource(Context context, int index, String language, int size) {
        String[] values = context.getResources().getStringArray(R.array.rewards_values);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals("eat_healthy") && !isFullRewardsLanguage(language)) continue;
            if (values[i].equals("haa_challenge") && !isInChallenge(context)) continue;
            shown.add(i);
        }
        TypedArray icons = context.getResources().obtainTypedArray(R.array.rewards_icons);
        int icon = icons.getResourceId(shown.get(index), 0);
        icons.recycle();
        return icon;
    }

    private static final String EAT_WELL_APP = "com.example.eatwell";
    private static final String WALK_APP = "com.example.walking";
    private static final String WORKOUT_APP = "com.example.workout.";
    private static final List<String> WALK_APP_LANGUAGES = Arrays.asList("en_EN", "ES");

    /** The walking app is offered in these languages (second on the apps page). */
    public static boolean showsWalkApp(String language) {
        return WALK_APP_LANGUAGES.contains(language);
    }

    /** The store page of an app: market://details?id=package. */
    public static void openAppStore(Context context, String packageName) {
        openUrl(context, "market://details?id=" + packageName);
    }

    /** Starts an installed app, or opens its store page. */
    private static void openApp(Context context, String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            openAppStore(context, packageName);
            return;
        }
        if (!(context instanceof Activity)) launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }

    /** The install slot of the eat_healthy reward screen: the healthy eating app's store page. */
    public static void openFitInstall(Context context) {
        openAppStore(context, EAT_WELL_APP);
    }

    public static void openEatWellApp(Context context) {
        openApp(context, EAT_WELL_APP);
    }

    public static void openWalkApp(Context context) {
        openApp(context, WALK_APP);
    }

    /** The workout app of one exercise: "pushups", "squats", "abs" or "burpees". */
    public static void openWorkoutApp(Context context, String exercise) {
        openApp(context, WORKOUT_APP + exercise);
    }

    public static void openExtraApp(Context context) {
        openApp(context, "com.example.extra");
    }

    public static void openOtherApp(Context context) {
        openApp(context, "com.example.other");
    }

    /** Push-ups come before squats among the workout apps. */
    public static boolean isPushupsFirst(Context context) {
        return true;
    }

    /** The body colour chosen ("body_color"), used once the original theme is off. */
    public static void setBodyColor(Context context, int color) {
        prefs(context).edit().putInt("body_color", color).apply();
    }

    public static void setTextColor(Context context, int color) {
        prefs(context).edit().putInt("text_color", color).apply();
    }

    /** The reminder sounds' names, by the "sound" value. */
    public static String[] getSoundNames(Resources resources) {
        return resources.getStringArray(R.array.sound_entries);
    }

    /** The build for the Chinese stores, with Chinese among the languages: not this one. */
    public static boolean isChineseVersion() {
        return false;
    }

    /** An interstitial is due every AD_EVERY counted actions; the counter then starts again. */
    public static boolean isCounterReached(Context context, String counterKey) {
        if (prefs(context).getInt(counterKey, 0) < AD_EVERY) return false;
        prefs(context).edit().putInt(counterKey, 0).apply();
        return true;
    }

    /** Lets the user choose the today page's background (0 to 9); Home opens again on page. */
    public static void showBackgroundDialog(final Home home, final int page) {
        new AlertDialog.Builder(home).setTitle(R.string.settings_background_title)
                .setSingleChoiceItems(R.array.background_entries, prefs(home).getInt("background", 2),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs(home).edit().putInt("background", which).apply();
                                dialog.dismiss();
                                setCurrent(home, page);
                                home.restartHome();
                            }
                        })
                .setNegativeButton(R.string.cancel, null).show();
    }

    // ---- the More screen ----

    /** The More screen's gift offer: [0] it is offered (it is, in this build). */
    public static boolean[] getGiftFlags(Activity activity) {
        return new boolean[]{true};
    }

    /** Opens the gift's page; slot is the screen it is opened from (1 More). */
    public static void openGift(Activity activity, int slot) {
        openUrl(activity, activity.getString(R.string.gift_url));
    }

    public static void openDisclaimer(Context context) {
        openUrl(context, context.getString(R.string.disclaimer_url));
    }

    /** The page where the app can be rated. */
    public static void openDoYouFind(Context context) {
        openUrl(context, context.getString(R.string.do_you_find_url));
    }

    /** The page on why drinking water matters. */
    public static void openWantToKnow(Context context) {
        openUrl(context, context.getString(R.string.want_to_know_url));
    }

    /** Saves a weight read from Google Fit (kg) as the weight, in the weight unit chosen. */
    public static void setFitWeight(Context context, float kg) {
        String unit = getWeightUnit(context);
        double weight = unit.equals("kg") ? kg : unit.equals("lb") ? convertKg((double) kg) : convertKg((double) kg) / 14;
        prefs(context).edit().putFloat("weight", (float) weight).apply();
    }

    /** This is a release build. */
    public static boolean isDebug() {
        return false;
    }
}
