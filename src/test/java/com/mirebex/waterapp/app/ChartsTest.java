/*
 * Checks Home's weekly and monthly chart pages against water logs inserted straight into
 * WaterDatabase. The tests open a page, then read the drawn achartengine series and renderer by
 * reflection. Native graphics and a fixed screen qualifier let barColours render the chart into a
 * bitmap and sample real pixels. Day offsets are computed from today and from the locale's first
 * weekday, so the expected values hold whatever day the tests run. Further tests cover the arrows,
 * the average's rating, Arabic order, sharing, and the monthly chart's unlock overlay.
 */
package com.mirebex.waterapp.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.db.WaterDatabase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChartsTest {

    /**
     * The bar colours the tests expect: green at 89% and 100% of the goal, orange at 70% and 74%,
     * red at 37% and 47%.
     */
    private static final int GREEN = Color.rgb(154, 212, 61), ORANGE = Color.rgb(255, 144, 4), RED = Color.rgb(255, 43, 6);

    private Application app;
    private SharedPreferences prefs;
    private ActivityController<Home> controller;
    private Home home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = TestStart.afterWelcome(app);
        // A default goal of 2700 ml; bars are capped at the goal, so a 3000 ml day is drawn as
        // 2700.
        prefs.edit().putInt("water_intake", 2700).commit();
    }

    /**
     * controller is kept so a test can later pause and resume the same Home; the idle lets the
     * pager build the page before its view is returned.
     */
    private View open(int page) {
        controller = Robolectric.buildActivity(Home.class).setup().visible();
        home = controller.get();
        home.pager.setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        return home.pagerAdapter.pages[page].getView();
    }

    /** Days of this week before today: weeks start on Sunday where the locale says so, else on Monday. */
    private int todayInWeek() {
        Calendar now = Calendar.getInstance();
        int first = Calendar.getInstance(AppUtils.getLocale(app)).getFirstDayOfWeek() == Calendar.SUNDAY
                ? Calendar.SUNDAY : Calendar.MONDAY;
        // Adding 7 keeps the result in 0..6. With Monday first on a Wednesday it gives (4 - 2 + 7)
        // % 7 = 2; on a Sunday it gives (1 - 2 + 7) % 7 = 6.
        return (now.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
    }

    /** Logs ml on day (0 to 6) of the week weekOffset weeks from this one. */
    private void drink(int weekOffset, int day, float ml) {
        // The second argument is the log's day as an offset from today. With today at index 2,
        // drink(-1, 0, ...) gives 0 - 2 - 7 = -9, the first day of last week.
        new WaterDatabase(app).insertRegistry(ml, day - todayInWeek() + 7 * weekOffset, ml, 0);
    }

    private static BarChart chart(View page) {
        // The chart container's first child is the GraphicalView, whose private field chart holds
        // the BarChart being drawn.
        GraphicalView view = (GraphicalView) ((ViewGroup) page.findViewById(R.id.chart_container)).getChildAt(0);
        return ReflectionHelpers.getField(view, "chart");
    }

    private static double[] bars(View page) {
        // Series 0 holds one y value per bar, in the order the bars are drawn.
        XYSeries series = ((XYMultipleSeriesDataset) ReflectionHelpers.getField(chart(page), "mDataset")).getSeriesAt(0);
        double[] values = new double[series.getItemCount()];
        for (int i = 0; i < values.length; i++) values[i] = series.getY(i);
        return values;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void tap(View page, int id) {
        page.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String capitalized(String text) {
        // The month name from SimpleDateFormat can begin in lower case in some locales; the first
        // letter is raised to match the page's text.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    private String weekText(int weekOffset) {
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd");
        // The default-locale format and the week start from todayInWeek give the same "Month dd -
        // Month dd" range the page shows.
        LocalDate start = LocalDate.now().minusDays(todayInWeek()).plusWeeks(weekOffset);
        return capitalized(format.format(java.sql.Date.valueOf(start))) + " - "
                + capitalized(format.format(java.sql.Date.valueOf(start.plusDays(6))));
    }

    @Test
    public void theProgressTapOpensTheWeekOfCappedDailyTotalsAndTheArrowsMoveByWeeks() {
        // One log today, plus two last week on days 0 and 2; the 3000 ml day is later shown capped
        // to the 2700 goal.
        drink(0, todayInWeek(), 1000f);
        drink(-1, 0, 2000f);
        drink(-1, 2, 3000f);
        open(Home.TODAY_PAGE).findViewById(R.id.progress_percentage).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Home.WEEKLY_CHART_PAGE, home.pager.getCurrentItem());
        View page = home.pagerAdapter.pages[Home.WEEKLY_CHART_PAGE].getView();

        double[] thisWeek = new double[7];
        thisWeek[todayInWeek()] = 1000;
        assertArrayEquals(thisWeek, bars(page), 0.01);
        assertEquals(weekText(0), text(page, R.id.dates_range));
        XYMultipleSeriesRenderer renderer = chart(page).getRenderer();
        for (int day = 0; day < 7; day++) {
            // Only today's x label ends with "-now"; labels sit at x = day + 1.
            assertEquals(day == todayInWeek(), renderer.getXTextLabel(day + 1.0).endsWith("-now"));
        }

        tap(page, R.id.arrow_left);
        // Last week's day 2 shows 2700, not the 3000 logged, because bars stop at the goal.
        assertArrayEquals(new double[]{2000, 0, 2700, 0, 0, 0, 0}, bars(page), 0.01);
        assertEquals(weekText(-1), text(page, R.id.dates_range));
        // the average is of the drinks, uncapped: 5000 ml over 7 days
        assertEquals(" 0.71L", text(page, R.id.average_value));

        tap(page, R.id.arrow_right);
        // The second right tap leaves the page on this week, so the chart does not move past the
        // current week.
        tap(page, R.id.arrow_right);
        assertEquals(weekText(0), text(page, R.id.dates_range));
        assertArrayEquals(thisWeek, bars(page), 0.01);
    }

    /**
     * Draws the weekly chart: [0] the colour in the middle of each day's bar (0 for a day without
     * one), [1] the colour just above the bar, or near the bottom of a day without one.
     */
    private static int[][] barColours(View page) throws Exception {
        // The rendered chart is also written to target/screens/weekly-chart.png, so the drawing
        // can be looked at after a run.
        View view = ((ViewGroup) page.findViewById(R.id.chart_container)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File("target/screens/weekly-chart.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }

        XYMultipleSeriesRenderer r = chart(page).getRenderer();
        int[] margins = r.getMargins();
        // getMargins is read in the order top, left, bottom, right, so bottom is the pixel row of
        // the x axis.
        int bottom = view.getHeight() - margins[2];
        // Pixels per axis unit on each axis; day d's bar is centred at x = d + 1.
        double xUnit = (view.getWidth() - margins[1] - margins[3]) / (r.getXAxisMax() - r.getXAxisMin());
        double yUnit = (bottom - margins[0]) / (r.getYAxisMax() - r.getYAxisMin());
        double[] values = bars(page);
        int[][] colours = new int[2][7];
        for (int day = 0; day < 7; day++) {
            int x = (int) (margins[1] + (day + 1 - r.getXAxisMin()) * xUnit);
            int top = (int) (bottom - (values[day] - r.getYAxisMin()) * yUnit);
            if (values[day] > 0) {
                colours[0][day] = bitmap.getPixel(x, (top + bottom) / 2);
                // Six pixels above the top should already be off the bar; for an empty day, 20
                // pixels above the axis is where a bar would be.
                colours[1][day] = bitmap.getPixel(x, top - 6);
            } else {
                colours[1][day] = bitmap.getPixel(x, bottom - 20);
            }
        }
        return colours;
    }

    @Test
    public void theBarsAreDrawnAtTheirValuesInTheColourOfTheirShareOfTheGoal() throws Exception {
        drink(-1, 0, 2000f);
        drink(-1, 2, 3000f);
        drink(-1, 4, 1000f);
        View page = open(Home.WEEKLY_CHART_PAGE);
        tap(page, R.id.arrow_left);
        assertArrayEquals(new double[]{2000, 0, 2700, 0, 1000, 0, 0}, bars(page), 0.01);

        int[][] colours = barColours(page);
        // 2000 / 2700 is 74% (orange), the capped 2700 is 100% (green) and 1000 / 2700 is 37%
        // (red).
        assertArrayEquals(new int[]{ORANGE, 0, GREEN, 0, RED, 0, 0}, colours[0]);
        for (int day = 0; day < 7; day++) {
            int outside = colours[1][day];
            // A pixel just above each bar, or where an empty day's bar would be, has none of the
            // bar colours, so each bar ends at its value.
            assertTrue("day " + day, outside != GREEN && outside != ORANGE && outside != RED);
        }
    }

    @Test
    public void inOuncesADaysColourIsTheOneTheSameIntakeGetsInMillilitres() throws Exception {
        // 1500, 1000 and 1900 ml of a 2129 ml (72 oz) goal: 70%, 47% and 89%
        drink(-1, 0, 1500f);
        drink(-1, 2, 1000f);
        drink(-1, 4, 1900f);
        int[] expected = {ORANGE, 0, RED, 0, GREEN, 0, 0};
        prefs.edit().putInt("water_intake", 2129).commit();
        View page = open(Home.WEEKLY_CHART_PAGE);
        tap(page, R.id.arrow_left);
        assertArrayEquals(expected, barColours(page)[0]);

        // With a goal of 72 oz the same millilitre logs must keep their colours, so the share is
        // taken in a single unit.
        prefs.edit().putString("water_unit", "oz").putInt("water_intake", 72).commit();
        page = open(Home.WEEKLY_CHART_PAGE);
        tap(page, R.id.arrow_left);
        assertArrayEquals(expected, barColours(page)[0]);
    }

    @Test
    public void inArabicTheWeeklyPageShowsTheWeeksTotalsInReversedOrder() {
        prefs.edit().putString("language", "AR").commit();
        drink(0, 0, 500f);
        drink(0, todayInWeek(), 1000f);
        double[] week = new double[7];
        week[0] += 500;
        week[todayInWeek()] += 1000;
        // Home is built here without open(), and the weekly page is reached by tapping the
        // progress on the Today page.
        home = Robolectric.buildActivity(Home.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        home.pagerAdapter.pages[Home.TODAY_PAGE].getView().findViewById(R.id.progress_percentage).performClick();
        ShadowLooper.idleMainLooper();

        double[] reversed = new double[7];
        // In Arabic the first bar is the week's last day: reversed[day] = week[6 - day].
        for (int day = 0; day < 7; day++) reversed[day] = week[6 - day];
        assertArrayEquals(reversed, bars(home.pagerAdapter.pages[Home.WEEKLY_CHART_PAGE].getView()), 0.01);
    }

    @Test
    public void aWeekWithNoDrinksHasEmptyBarsAndALowZeroAverage() {
        View page = open(Home.WEEKLY_CHART_PAGE);

        assertArrayEquals(new double[7], bars(page), 0);
        // With no logs, the average reads zero litres and is rated low.
        assertEquals(" 0.00L", text(page, R.id.average_value));
        assertEquals(app.getString(R.string.low), text(page, R.id.average_text));
    }

    @Test
    public void theWeeksAverageIsRatedVeryGoodAboveThreeQuartersOfTheGoalAverageFromHalfAndLowBelow() {
        drink(-1, 0, 4900f);
        drink(-1, 6, 4900f);
        View page = open(Home.WEEKLY_CHART_PAGE);
        // 9800 ml over 7 days: 1400 a day, 82%, 56% and 47% of these goals
        int[] goals = {1700, 2500, 3000};
        int[] ratings = {R.string.very_good, R.string.average, R.string.low};
        int[] colours = {R.color.very_good, R.color.average, R.color.low};
        for (int i = 0; i < goals.length; i++) {
            prefs.edit().putInt("water_intake", goals[i]).commit();
            tap(page, R.id.arrow_left);
            assertEquals(app.getString(ratings[i]), text(page, R.id.average_text));
            assertEquals(app.getColor(colours[i]),
                    ((ColorDrawable) page.findViewById(R.id.average_linear).getBackground()).getColor());
            tap(page, R.id.arrow_right);
        }
    }

    /** The chooser's image: a PNG in cache/images served by the app's FileProvider. */
    private void assertSharedPng() throws Exception {
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the share intent under EXTRA_INTENT; the stream's last path segment
        // names the file in cache/images, whose first four bytes must be the PNG signature.
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mirebex.waterapp.app.fileprovider", uri.getAuthority());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(new File(new File(app.getCacheDir(), "images"), uri.getLastPathSegment()))) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void bothChartsShareAPngOfTheScreen() throws Exception {
        View weekly = open(Home.WEEKLY_CHART_PAGE);
        tap(weekly, R.id.share_button);
        assertSharedPng();

        // Swipes the pager to the monthly page in the same Home, so both shares come from one
        // activity.
        home.pager.setCurrentItem(Home.MONTHLY_CHART_PAGE);
        ShadowLooper.idleMainLooper();
        tap(home.pagerAdapter.pages[Home.MONTHLY_CHART_PAGE].getView(), R.id.share_button);
        assertSharedPng();
    }

    private static String monthText(YearMonth month) {
        // English month names are fixed here, independent of the default locale.
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(java.sql.Date.valueOf(month.atDay(1)));
    }

    @Test
    public void theMonthlyChartShowsTheDailyAverageOfEachOfTheLastSixMonthsAndTheArrowsMoveByYears() {
        // With sharing unlocked, the monthly page has no overlay and shows its data.
        AppUtils.setShareUnlocked(app, true);
        // a day's average in each month, newest first; the second is over the goal
        double[] perDay = {2400, 3000, 2100, 2100, 2100, 2100};
        LocalDate today = LocalDate.now();
        for (int k = 0; k < 6; k++) {
            YearMonth month = YearMonth.from(today).minusMonths(k);
            // Each month's total is its daily figure times its days, counting only the days so far
            // in the current month; it is logged on the month's first day, so each month's average
            // comes out as perDay.
            int days = k == 0 ? today.getDayOfMonth() : month.lengthOfMonth();
            int offset = (int) -ChronoUnit.DAYS.between(month.atDay(1), today);
            new WaterDatabase(app).insertRegistry((float) (perDay[k] * days), offset, 250f, 0);
        }
        View page = open(Home.MONTHLY_CHART_PAGE);

        assertEquals(View.GONE, page.findViewById(R.id.aqualert_apps_overlay).getVisibility());
        // Oldest month first: four at 2100, then 3000 capped to 2700, then 2400 for the current
        // month.
        assertArrayEquals(new double[]{2100, 2100, 2100, 2100, 2700, 2400}, bars(page), 0.01);
        YearMonth now = YearMonth.from(today);
        assertEquals(monthText(now.minusMonths(5)) + " - " + monthText(now), text(page, R.id.dates_range));
        // capped: 13500 ml over six months, 2250 a day, 83% of the goal
        assertEquals(app.getString(R.string.very_good), text(page, R.id.average_text));

        tap(page, R.id.arrow_left);
        // A left tap moves a whole year: the range becomes 17 to 12 months back, where nothing is
        // logged.
        assertEquals(monthText(now.minusMonths(17)) + " - " + monthText(now.minusYears(1)), text(page, R.id.dates_range));
        assertArrayEquals(new double[6], bars(page), 0);

        tap(page, R.id.arrow_right);
        // As on the weekly page, the second right tap stops at the current range.
        tap(page, R.id.arrow_right);
        assertEquals(monthText(now.minusMonths(5)) + " - " + monthText(now), text(page, R.id.dates_range));
        assertArrayEquals(new double[]{2100, 2100, 2100, 2100, 2700, 2400}, bars(page), 0.01);
    }

    @Test
    public void withoutTheUnlockTheMonthlyChartIsCoveredAndEmptyUntilUnlocked() {
        // 3000 ml for each day of the month so far, logged today, so an unlocked chart shows a
        // non-zero current-month bar.
        new WaterDatabase(app).insertRegistry(3000f * LocalDate.now().getDayOfMonth(), 0, 250f, 0);
        View page = open(Home.MONTHLY_CHART_PAGE);

        assertEquals(View.VISIBLE, page.findViewById(R.id.aqualert_apps_overlay).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rewardVideo).getVisibility());
        // While covered, the left arrow is disabled and no bars carry values.
        assertFalse(page.findViewById(R.id.arrow_left).isEnabled());
        assertArrayEquals(new double[6], bars(page), 0);

        AppUtils.setRewardClaimed(app, true);
        // The page rechecks the unlock when Home resumes, so after the reward is claimed the
        // overlay hides, the arrow enables and the current month's bar, index 5, has data.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, page.findViewById(R.id.aqualert_apps_overlay).getVisibility());
        assertTrue(page.findViewById(R.id.arrow_left).isEnabled());
        assertNotEquals(0, bars(page)[5], 0);
    }
}
