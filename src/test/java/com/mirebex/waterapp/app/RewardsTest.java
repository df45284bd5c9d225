/*
 * Tests for the rewards and apps pages of Home and for the Reward screen. A streak is built from
 * registry entries on past days followed by today's drink. The rewards grid then shows a reward as
 * completed or with its days left, an unlock is announced with a toast, and tapping an unlocked
 * reward starts a chooser that shares an image written to the cache and served through
 * FileProvider. Tapping a reward that has not been claimed opens Reward and finishes Home, and
 * Reward's buttons either go back to Home or claim the reward. Setup sets a goal of 1000, grants
 * the notification permission and clears FileProvider's static cache before and after each test.
 */
package com.mirebex.waterapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import app.db.WaterDatabase;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    // the rewards page outside a challenge: hydrated_3, build_muscle, improve_cardio, hydrated_14, eat_healthy, hydrated_30
    private static final int HYDRATED_3 = 0, BUILD_MUSCLE = 1, EAT_HEALTHY = 4;

    private Application app;
    private SharedPreferences prefs;
    /**
     * Set by drinkAfterDaysAtGoal or, lazily, by openPage; null at the start of each test.
     */
    private Home home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = TestStart.afterWelcome(app);
        // A goal of 1000, matching the 1000 logged on each past day.
        prefs.edit().putInt("water_intake", 1000).commit();
        // notifications allowed: Home's start asks for nothing, so only a reward starts an activity
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The @After method is also run here so the cache is empty before the test as well as
        // after it.
        forgetFileProviderPaths();
    }

    /** FileProvider keeps the first test's cache folder in a static map: none is left for the next test. */
    @After
    public void forgetFileProviderPaths() throws Exception {
        // getDeclaredField throws if the field is not present, which fails setup rather than
        // leaving a stale cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Days before today at goal, then Home with today's first drink logged. */
    private void drinkAfterDaysAtGoal(int days) {
        WaterDatabase database = new WaterDatabase(app);
        // One entry per past day at offsets -1 to -days, so days = 3 fills the three days before
        // today.
        for (int day = 1; day <= days; day++) database.insertRegistry(1000f, -day, 1000f, 0);
        home = Robolectric.buildActivity(Home.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // Today's drink, logged after the pages exist, is what triggers the streak check in these
        // tests.
        home.pagerAdapter.pages[Home.TODAY_PAGE].getView().findViewById(R.id.water_add).performClick();
        ShadowLooper.idleMainLooper();
    }

    private View openPage(int page) {
        // Builds Home only when a drink helper has not already built it.
        if (home == null) home = Robolectric.buildActivity(Home.class).setup().visible().get();
        // false turns off the smooth scroll, so the page is current at once.
        home.pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        return home.pagerAdapter.pages[page].getView();
    }

    private static GridView grid(View page) {
        return page.findViewById(R.id.container_list);
    }

    private static String description(GridView grid, int position) {
        // Builds a fresh item view through the adapter, so no layout pass is needed to read an
        // item's text.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tvDescription)).getText().toString();
    }

    private static void tap(GridView grid, int position) {
        // The click listener gets a freshly built view for the position, just as a tap on a
        // laid-out item would give it.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    private Intent nextStarted() {
        // The shadow removes the activity intent from its queue, so later calls see the next one
        // or null.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String title(Reward reward) {
        return ((TextView) reward.findViewById(R.id.reward_title)).getText().toString();
    }

    @Test
    public void aStreakReachingARewardUnlocksItAnnouncesItAndSharesItsImage() {
        drinkAfterDaysAtGoal(3);

        // An unlock during the drink switches Home to the rewards page.
        assertEquals(Home.REWARDS_PAGE, AppUtils.getCurrent());
        GridView grid = grid(home.pagerAdapter.pages[Home.REWARDS_PAGE].getView());
        assertEquals(app.getString(R.string.rewards_completed), description(grid, HYDRATED_3));
        // Position 3 is hydrated_14: with a streak of three past days, 14 - 3 = 11 days are left.
        assertEquals("11 " + app.getString(R.string.days_left), description(grid, 3));
        assertEquals(app.getString(R.string.reward_unlocked, "Three days hydrated"), ShadowToast.getTextOfLatestToast());
        // announced once
        assertFalse(AppUtils.isRewardUnlocked(app, "hydrated_3"));

        tap(grid, HYDRATED_3);
        // The chooser wraps the share intent in EXTRA_INTENT, and the image travels as a content
        // Uri in EXTRA_STREAM.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mirebex.waterapp.app.fileprovider", image.getAuthority());
        // The shared image is a non-empty file under the cache's images folder, named by the Uri's
        // last segment.
        assertTrue(new java.io.File(app.getCacheDir(), "images/" + image.getLastPathSegment()).length() > 0);

        // build_muscle has not been claimed, so a tap opens Reward with its index instead of
        // sharing.
        tap(grid, BUILD_MUSCLE);
        Intent reward = nextStarted();
        assertEquals(Reward.class.getName(), reward.getComponent().getClassName());
        assertEquals(BUILD_MUSCLE, reward.getIntExtra("current_reward", -1));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aStreakOneDayShortLeavesTheRewardLocked() {
        drinkAfterDaysAtGoal(2);

        GridView grid = grid(openPage(Home.REWARDS_PAGE));
        // With only two past days at goal, hydrated_3 still needs 3 - 2 = 1 day.
        assertEquals("1 " + app.getString(R.string.days_left), description(grid, HYDRATED_3));
        tap(grid, HYDRATED_3);
        // A locked reward starts nothing and shows no toast.
        assertNull(nextStarted());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRewardScreenShowsTheTappedRewardAndClaimsIt() {
        Reward reward = Robolectric.buildActivity(Reward.class,
                new Intent(app, Reward.class).putExtra("current_reward", BUILD_MUSCLE)).setup().get();
        assertEquals("Build muscle", title(reward));
        // The description shown is the first entry of the reward's text array.
        assertEquals(app.getResources().getStringArray(R.array.reward_text_build_muscle)[0],
                ((TextView) reward.findViewById(R.id.reward_description)).getText().toString());
        // "Not now" returns to Home without claiming the reward.
        reward.findViewById(R.id.reward_not_now).performClick();
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(reward.isFinishing());
        assertFalse(AppUtils.isRewardUnlocked(app, "build_muscle"));

        reward = Robolectric.buildActivity(Reward.class,
                new Intent(app, Reward.class).putExtra("current_reward", EAT_HEALTHY)).setup().get();
        assertEquals("Eat healthy", title(reward));
        // This reward offers a single app, so the second slot is hidden.
        assertEquals(View.GONE, reward.findViewById(R.id.reward_app_2).getVisibility());
        reward.findViewById(R.id.reward_app_1).performClick();
        Intent store = nextStarted();
        // The app button opens the app's store page through a market: link.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.eatwell", store.getDataString());

        reward.findViewById(R.id.reward_give_im_using).performClick();
        assertTrue(AppUtils.isRewardUnlocked(app, "eat_healthy"));
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(reward.isFinishing());
    }

    @Test
    public void aClaimedRewardIsSharedInsteadOfOfferedAgain() {
        // A saved code marks build_muscle as claimed, so tapping it shares through a chooser and
        // Home stays open.
        AppUtils.saveRewardCode(app, "build_muscle", true);
        GridView grid = grid(openPage(Home.REWARDS_PAGE));

        tap(grid, BUILD_MUSCLE);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aLanguageWithoutTheEatHealthyRewardLeavesItOutAndStillAnnouncesAWin() {
        // Dutch has no eat_healthy reward, and the saved hydrated_30 code alone is enough to raise
        // the unlock toast.
        prefs.edit().putString("language", "NL").commit();
        AppUtils.saveRewardCode(app, "hydrated_30", true);
        GridView grid = grid(openPage(Home.REWARDS_PAGE));
        // The extra idle lets the toast posted while the page builds be shown.
        ShadowLooper.idleMainLooper();

        // The six rewards minus eat_healthy leave 5.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(app.getString(R.string.reward_unlocked, "A month hydrated"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAppsPageOpensAnInstalledAppOrItsStorePage() {
        // Registers a launcher activity for the walking app's package, so the package manager
        // reports that app as installed.
        ResolveInfo walking = new ResolveInfo();
        walking.activityInfo = new ActivityInfo();
        walking.activityInfo.packageName = "com.example.walking";
        walking.activityInfo.name = "com.example.walking.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.walking"), walking);
        GridView grid = grid(openPage(Home.APPS_PAGE));
        // The apps page lists two apps.
        assertEquals(2, grid.getAdapter().getCount());

        // The first app is not installed, so its tap opens its store page; the installed one is
        // launched by its component.
        tap(grid, 0);
        assertEquals("market://details?id=com.example.eatwell", nextStarted().getDataString());
        tap(grid, 1);
        assertEquals(new ComponentName("com.example.walking", "com.example.walking.Main"), nextStarted().getComponent());
    }
}
