/*
 * Robolectric tests of the three home-screen widget providers and of the drink-logging paths that
 * update them. setUp stores a 1000 ml goal and a 200 ml serving and inserts a record that makes
 * today's total 300 ml. The tests place widgets, tap the drink button, idle the main looper so the
 * resulting broadcast is handled, and then check today's database total and the widget text. A
 * custom shadow passes provider-wide updates on to each placed widget, so a refresh reaches the
 * views the tests read back.
 */
package com.mirebex.waterapp.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import com.mirebex.waterapp.app.notification.DrinkBroadcast;

import app.db.WaterDatabase;

/**
 * The shadow replaces AppWidgetManager's behaviour for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {

    /** The widget host's part that Robolectric leaves out: an update by provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up the ids placed for this provider and reuses the per-id update, which the
            // parent shadow applies to each widget's view.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application app;
    /**
     * The shadow of the app's AppWidgetManager, used to place widgets and to read their inflated
     * views.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // With commit, the values are stored before any provider reads them. A 1000 ml goal
        // against 300 ml gives the 30% the large widget shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("water_intake", 1000).putFloat("serving_size", 200f).commit();
        new WaterDatabase(app).insertRegistry(300f, 0, 300f, 0);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Sums in "ml" the entries under the date key for offset 0, the day that setUp and every tap
     * log into.
     */
    private double today() {
        return new WaterDatabase(app).getTotalForDate(AppUtils.getDateKey(app, 0), "ml");
    }

    /** Places the widget and taps its drink button, whose broadcast goes to the widget's receiver. */
    private int logFromWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        widgets.getViewFor(id).findViewById(R.id.widget_drink).performClick();
        // Without idling, the broadcast from the click would not be handled before the caller
        // reads the total.
        ShadowLooper.idleMainLooper();
        return id;
    }

    @Test
    public void theLargeWidgetShowsTodayAndLogsTheServing() {
        // 300 / 1000 = 30%, shown with no decimals.
        int id = widgets.createWidget(AqualertWidgetProvider.class, R.layout.widget_large);
        View widget = widgets.getViewFor(id);
        assertEquals("300ml", text(widget, R.id.widget_intake));
        assertEquals("1000ml", text(widget, R.id.widget_goal));
        assertEquals("30%", text(widget, R.id.widget_percent));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("subscription_active", true).commit();
        // The tap comes from a second large widget; the first id is refreshed only because
        // WidgetHost spreads the provider-wide update.
        logFromWidget(AqualertWidgetProvider.class, R.layout.widget_large);
        // 300 ml plus one 200 ml serving gives 500 ml, which is 50% of the goal.
        assertEquals(500.0, today(), 0.01);
        assertEquals("50%", text(widgets.getViewFor(id), R.id.widget_percent));
        assertEquals(app.getString(R.string.widget_drink_logged), text(widgets.getViewFor(id), R.id.widget_status));
    }

    @Test
    public void theShortAndSmallWidgetsLogTheServingForSubscribers() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("subscription_active", true).commit();
        // Each subscribed tap adds one serving: 300 becomes 500 here and 700 after the small
        // widget's tap.
        int shortId = logFromWidget(AqualertWidgetShortProvider.class, R.layout.widget_short);
        assertEquals(500.0, today(), 0.01);
        assertEquals("500ml", text(widgets.getViewFor(shortId), R.id.widget_intake));

        int smallId = logFromWidget(AqualertWidgetSmallProvider.class, R.layout.widget_small);
        assertEquals(700.0, today(), 0.01);
        assertEquals("700ml", text(widgets.getViewFor(smallId), R.id.widget_intake));
    }

    @Test
    public void withoutTheSubscriptionATapSavesTheServingAndOpensHome() {
        // A different serving size shows that an unsubscribed tap stores the size in preferences,
        // not in the database.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("serving_size", 330f).commit();
        logFromWidget(AqualertWidgetShortProvider.class, R.layout.widget_short);

        // The total stays at setUp's 300 ml, so nothing was logged.
        assertEquals(300.0, today(), 0.01);
        assertEquals(330f, AppUtils.getServingSize(app), 0f);
        // The Home start is recorded on the application, because the tap's handler has no activity
        // to start from.
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDrinkLoggedInTheAppRefreshesTheWidgets() {
        int id = widgets.createWidget(AqualertWidgetSmallProvider.class, R.layout.widget_small);
        // Calling DrinkBroadcast directly follows the in-app logging path: 150 ml on top of 300
        // must reach the small widget as 450ml.
        new DrinkBroadcast().onReceive(app, new Intent(app, DrinkBroadcast.class).putExtra("serving_size", 150.0)
                .putExtra("serving_type", "ml").putExtra("percentage", 1.0).putExtra("drink_type", 0));
        assertEquals("450ml", text(widgets.getViewFor(id), R.id.widget_intake));
    }
}
