/*
 * Robolectric tests of the first-run welcome flow and the welcome pager. On a first launch Home
 * finishes itself and starts Welcome. Closing Welcome starts Home with both flags off, and later
 * launches stay in Home. The helpers build activities from intents and read which drawable
 * resource each indicator shows. The tests use that to check that the indicators follow the page,
 * in both the normal order and the mirrored order used when the language preference is "AR".
 */
package com.mirebex.waterapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * Home is built from the package's launch intent, the one a launcher tap delivers, so Home
     * itself decides whether Welcome must come first.
     */
    private Home launchHome() {
        Aqualert app = (Aqualert) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Home.class, launch).setup().get();
    }

    /**
     * The "current" extra picks the starting page. Idling the main looper runs work posted during
     * setup, so the indicators are settled before a test reads them.
     */
    private Welcome welcome(int current) {
        Aqualert app = (Aqualert) RuntimeEnvironment.getApplication();
        Welcome welcome = Robolectric.buildActivity(Welcome.class,
                new Intent(app, Welcome.class).putExtra("current", current)).setup().get();
        ShadowLooper.idleMainLooper();
        return welcome;
    }

    /**
     * Gives the resource id the indicator's drawable was created from, so a test can tell
     * green_circle (the current page) from dark_green_circle.
     */
    private static int indicator(Welcome welcome, int id) {
        return shadowOf(((ImageView) welcome.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstRunShowsWelcomeAndCloseOpensHomeOnTheFirstPage() {
        Home first = launchHome();
        // Finishing plus a started Welcome intent is how a first run is recognised.
        assertTrue(first.isFinishing());
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), started.getComponent().getClassName());

        Welcome welcome = Robolectric.buildActivity(Welcome.class, started).setup().get();
        welcome.findViewById(R.id.button_close).performClick();
        Intent back = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Home.class.getName(), back.getComponent().getClassName());
        // The defaults are true, so these checks pass only when the extras are present and set to
        // false.
        assertFalse(back.getBooleanExtra("welcome", true));
        assertFalse(back.getBooleanExtra("showMessage", true));
        assertTrue(welcome.isFinishing());

        Home home = Robolectric.buildActivity(Home.class, back).setup().get();
        assertFalse(home.isFinishing());
        assertNotNull(home.findViewById(R.id.home_pager));
        assertEquals(0, home.pager.getCurrentItem());
        // once shown, a later launch goes straight to Home
        assertFalse(launchHome().isFinishing());
    }

    @Test
    public void indicatorsFollowThePage() {
        Welcome welcome = welcome(0);
        assertEquals(R.drawable.green_circle, indicator(welcome, R.id.uno));
        welcome.pager.setCurrentItem(1);
        // Idling lets any posted indicator update run before the drawables are read.
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.green_circle, indicator(welcome, R.id.dos));
        assertEquals(R.drawable.dark_green_circle, indicator(welcome, R.id.uno));
        // From page 1, nextPosition moves the pager to 2 and the highlight to tres.
        welcome.nextPosition(welcome.pager);
        ShadowLooper.idleMainLooper();
        assertEquals(2, welcome.pager.getCurrentItem());
        assertEquals(R.drawable.green_circle, indicator(welcome, R.id.tres));
    }

    @Test
    public void rightToLeftLanguagesMirrorThePages() {
        // commit writes synchronously, so Welcome sees the language when it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("language", "AR").commit();
        Welcome welcome = welcome(1);
        ViewPager pager = welcome.pager;
        // In the mirrored order the item index is 4 minus the page, so page 1 sits at item 3, page
        // 2 at item 2 and page 0 at item 4.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.drawable.green_circle, indicator(welcome, R.id.dos));
        // "next" steps backwards, towards the mirrored last page
        welcome.nextPosition(pager);
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.green_circle, indicator(welcome, R.id.tres));
        // the item at index 4 is the first page
        pager.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        assertNotNull(welcome.findViewById(R.id.lets_begin));
    }
}
