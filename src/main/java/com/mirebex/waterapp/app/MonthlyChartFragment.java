/*
 * Shows a bar chart of average daily water intake per month for the range chosen by weekOffset,
 * with arrows to step back and forward. onCreateView inflates the layout, wires the listeners and
 * runs initChart, loadValues, loadBitmaps and buildChartData before adding a GraphicalView.
 * refreshChart repeats that sequence after each arrow click and on every resume. loadValues fills
 * values, series and labels, which buildChartData then hands to WaterChartRenderer, so that order
 * must hold. Free users who are not unlocked or premium see an overlay, cannot step back, and get
 * zero for every month.
 */
package com.mirebex.waterapp.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.promo.AdManager;
import app.promo.ActionCounter;
import app.db.WaterDatabase;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MonthlyChartFragment extends Fragment {

    private GraphicalView chartView; // Chart representation
    private XYMultipleSeriesRenderer chart; // Chart object

    /**
     * Holds one average per bar, in ml while loadValues computes it and in litres once it
     * finishes; the order is reversed for AR and IW.
     */
    private double[] values; // Values that have to be displayed on graph
    private String[] labels; // Labels for X Axis

    /**
     * Order is green, grey, orange, red, white, as built in loadBitmaps and passed to setBubbles.
     */
    private Bitmap[] icons; // Icons to be added on bars
    private Bitmap greenIcon, greyIcon, orangeIcon, redIcon, whiteIcon; // Icons

    private CategorySeries series; // Data container
    private XYMultipleSeriesDataset seriesData; // SeriesData container

    private WaterChartRenderer chartData; // Chart Properties
    /**
     * Static, so this field is shared by every instance of the fragment and holds whichever arrow
     * the last onCreateView found.
     */
    private static ImageView arrowLeft; // Back button
    private ImageView arrowRight; // Forward button

    // Interface for creating a relationship with activity
    public interface OnFragmentInteractionListener {
    }

    private OnFragmentInteractionListener listener;
    /**
     * Passed to AppUtils.getMonthRange; 0 is the latest range, a left click subtracts one, and
     * refreshChart resets any value above 0 back to 0.
     */
    private Integer weekOffset;
    private LinearLayout chartContainer;
    private WaterDatabase database;
    private View rootView;
    private FirebaseAnalytics analytics;
    private ScrollView scrollChart;
    private Typeface typeface; // Label fonts
    /**
     * Sets the X axis end to barCount + 0.5; with the axis starting at 0.5, the six bars sit
     * centred on positions 1 to 6.
     */
    private int barCount;
    private Button rewardVideoButton;
    /**
     * Starts false in the constructor and is read only when onCreateView decides whether to show
     * the reward button.
     */
    private boolean rewardVisible;
    /**
     * Identifies this screen's banner to AdManager.clearTopBanner in onDestroyView.
     */
    private int counterId;

    /**
     * Needs initChart (seriesData, chart), loadBitmaps (icons) and loadValues (values, labels) to
     * have run first, since it reads those fields. It both stores the renderer in chartData and
     * returns it, so callers can use either.
     */
    private WaterChartRenderer buildChartData() {
        // Initializing and making Chart Object
        chartData = new WaterChartRenderer(seriesData, chart, BarChart.Type.DEFAULT);

        // Loading values necessary for histogram
        chartData.setBubbles(icons);
        chartData.setValues(values);
        chartData.setLabels(labels);

        // Configure labels
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        chartData.setTypeface(typeface);

        //configuring preferences
        chartData.loadPreferences(getActivity());
        // Uses the same offset-to-range call as loadValues, so the headers line up with the bars.
        int[] weekRange = AppUtils.getMonthRange(this.weekOffset);
        int first = weekRange[0];
        int last = weekRange[1];

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String language = settings.getString("language", "en_EN");
        // Mirrors the language fallback in loadValues so headers and the date range use the same
        // language.
        if (language.toLowerCase().contains("eo")) {
            language = "en_EN";
        }
        String[] headers = AppUtils.getMonthLabels(first, last, language);
        // Exact uppercase match only. The headers are reversed to match the reversed values and
        // labels; with six headers, tempHeaders[0] takes headers[5] and tempHeaders[5] takes
        // headers[0].
        if (language.compareTo("AR") == 0 ||
                language.compareTo("IW") == 0) {
            String[] tempHeaders = new String[headers.length];
            for (int i = 0; i < headers.length; i++) {
                tempHeaders[i] = headers[Math.abs(headers.length - 1 - i)];
            }
            headers = tempHeaders;
        }
        chartData.setHeaders(headers);
        return chartData;
    }

    /**
     * Creates bitmap objects
     */

    private void loadBitmaps() {
        // Decodes all five drawables again on every call, and refreshChart calls this on each
        // redraw.
        greenIcon = BitmapFactory.decodeResource(getResources(), R.drawable.xgreenl);
        greyIcon = BitmapFactory.decodeResource(getResources(), R.drawable.xgreyl);
        orangeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.xorangel);
        redIcon = BitmapFactory.decodeResource(getResources(), R.drawable.xredl);
        whiteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.xwhitel);
        icons = new Bitmap[]{greenIcon, greyIcon, orangeIcon, redIcon, whiteIcon};
    }

    /**
     * Arguments are an empty Bundle; nothing in the fragment reads them.
     */
    public static MonthlyChartFragment newInstance() {
        MonthlyChartFragment fragment = new MonthlyChartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rates the daily consumption against the intake goal and shows the total
     */

    private void updateAverage(double total, int month) {
        // total is the sum of the capped monthly averages in ml, and month is the first month of
        // the range.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String label;
        int color;
        Double goal = settings.getInt("water_intake", 2700) * 1.0;
        AppUtils utils = new AppUtils();
        int dayCount = utils.getDayCount();
        // Example: total 12000, dayCount 10, month 4 gives 12000 / 6 = 2000 and 2000 / 2700 * 100
        // ≈ 74.07, which falls in the average band. Because this is double division, dayCount
        // equal to month yields infinity or NaN rather than an exception.
        Double average = total / (dayCount - month);
        Double percentage = average / goal * 100;

        // Above 75 is very good, 51 to 75 is average, and anything else is low, including values
        // between 50 and 51 such as 50.5 and a NaN percentage.
        if (percentage > 75) { // Very good use
            label = getString(R.string.very_good);
            color = getResources().getColor(R.color.very_good);
        } else {
            if (percentage >= 51 && percentage <= 75) { // Average use
                label = getString(R.string.average);
                color = getResources().getColor(R.color.average);
            } else { // Low use
                label = getString(R.string.low);
                color = getResources().getColor(R.color.low);
            }
        }

        ((TextView) rootView.findViewById(R.id.average_text)).setText(label);
        ((TextView) rootView.findViewById(R.id.average_text)).setTextColor(AppUtils.getTextColor(getActivity()));
        String values;
        // Shows the total, not the average: in ml mode 12000 is shown as "12.00" with the litre
        // suffix; otherwise the raw number gets the ounce suffix.
        if (settings.getString("water_unit", "ml").equals("ml")) {
            values = " " + String.format(AppUtils.getLocale(getActivity()), "%.2f", total / 1000) + getResources().getString(R.string.l);
        } else {
            values = " " + String.format(AppUtils.getLocale(getActivity()), "%.2f", total) + getResources().getString(R.string.oz);
        }

        rootView.findViewById(R.id.average_linear).setBackgroundColor(color);
        ((TextView) rootView.findViewById(R.id.average_value)).setText(values);
    }

    /**
     * Loads the values for the selected range
     */

    private void loadValues() {
        // Six slots, one per month from first to last, filled in order by index.
        values = new double[6];
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Applies the sound preference to both arrows on every load, so a change takes effect on
        // the next redraw.
        Boolean sound = settings.getBoolean("app_sound", true);
        if (arrowRight != null)
            arrowRight.setSoundEffectsEnabled(sound);
        if (arrowLeft != null)
            arrowLeft.setSoundEffectsEnabled(sound);
        // Emptying both containers keeps a repeated call from adding a second series on top of the
        // first.
        seriesData.clear(); // Remove previous series. Clean container
        series.clear(); // Remove previous series. Clean container
        AppUtils utils = new AppUtils();

        int[] weekRange = AppUtils.getMonthRange(this.weekOffset);
        int first = weekRange[0];
        int last = weekRange[1];
        // The third element of the range is the year, used for dates and database lookups.
        int currentYear = weekRange[2];

        String language = settings.getString("language", "en_EN");
        if (language.toLowerCase().contains("eo")) {
            language = "en_EN";
        }
        String firstDate = AppUtils.getDateString(currentYear, first, language);
        String lastDate = AppUtils.getDateString(currentYear, last, language);
        ((TextView) rootView.findViewById(R.id.dates_range)).setText(AppUtils.capitalize(firstDate) + " - " + AppUtils.capitalize(lastDate));

        // Exact uppercase match, the same test as in buildChartData; it drives value reversal here
        // and label reversal in loadLabels.
        boolean arabic = false;
        if (language.compareTo("AR") == 0 ||
                language.compareTo("IW") == 0) {
            arabic = true;
        }
        int index = 0;
        for (int month = first; month <= last; month++) {
            // Get records of days and add them together
            Date[] range = utils.getDates(currentYear, month);
            int daysInMonth = 0;
            // The current month is divided by the days elapsed so far and past months by their
            // full length; for example, 60000 ml in a 30-day month gives 2000.
            if (utils.isThisMonth(currentYear, month)) {
                daysInMonth = utils.getToday();
            } else {
                daysInMonth = utils.getDaysInMonth(currentYear, month);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            double totalDay = 0;
            // When the app is locked, the database is not queried and every month stays 0.
            if (!AppUtils.isFreeVersion() ||
                    AppUtils.isUnlocked(getActivity()) ||
                    AppUtils.isPremium(getActivity()) ||
                    AppUtils.isUnlocked(getActivity())) {
                totalDay = database.getTotalInRange(sdf.format(range[0]), sdf.format(range[1]), getActivity());
                // Dividing only when positive leaves an empty month at exactly 0.
                if (totalDay > 0) totalDay /= daysInMonth;
            }
            values[index] = totalDay;
            index++;
        }

        // Reversing before capping keeps the series, the total and the displayed litre values in
        // the same right-to-left order as the labels.
        if (arabic) {
            double[] newValues = new double[values.length];
            for (int index1 = 0; index1 < newValues.length; index1++) {
                newValues[index1] = values[newValues.length - 1 - index1];
            }
            values = newValues;
        }

        Double total = 0.0;
        Double goal = settings.getInt("water_intake", 2700) * 1.0;

        // Order matters here. Each value is first capped at the goal, then handed to the series in
        // ml and added to total, and only then converted to litres for values. Example: goal 2700, a
        // 3000 ml average is plotted as 2700 and stored as 2.7.
        for (int i = 0; i < values.length; i++) {
            if (values[i] > goal) {
                values[i] = goal;
            }
            series.add(values[i]);
            total += values[i];
            values[i] /= 1000;
        }

        // Adding series to seriesData
        seriesData.addSeries(series.toXYSeries());

        chart.setZoomEnabled(false, false);
        // Because values are capped at the goal, the tallest possible bar reaches the top of the
        // axis.
        chart.setYAxisMax(goal);

        // Configuring the x range
        chart.setXAxisMax(barCount + 0.5);
        // Configuring the y range
        chart.setXLabels(0);

        // Loading labels for each bar and ticks on the X axis
        loadLabels(first, last, arabic);

        // Calculate average daily consumption
        updateAverage(total, first);
    }

    // Loads labels on each bar and on the chart X Axis
    private void loadLabels(int first, int last, boolean arabic) {
        // Clears the old labels so a redraw does not pile up text labels at the same positions.
        chart.clearXTextLabels();
        String[] xLabels = AppUtils.getAxisLabels(first, last);
        this.labels = new String[xLabels.length];
        int start = 0;
        if (arabic) {
            start = xLabels.length - 1;
        }
        for (int i = 0; i < xLabels.length; i++) {
            // Each tick at positions 1..n gets the same label twice, joined by a dash. For
            // right-to-left, start is n - 1, so with six labels position 1 gets xLabels[5];
            // otherwise start is 0 and the order is unchanged.
            chart.addXTextLabel(i + 1, xLabels[Math.abs(start - i)] + "-" + xLabels[Math.abs(start - i)]);
            this.labels[i] = xLabels[Math.abs(start - i)];
        }
    }

    @Override
    public void onDestroyView() {
        // Drops references to the bitmaps, views and chart once the view is gone. With arrowRight
        // null, a later refreshChart returns at once.
        icons = null;
        chartData = null;
        greenIcon = null;
        greyIcon = null;
        orangeIcon = null;
        redIcon = null;
        whiteIcon = null;
        arrowLeft = null;
        arrowRight = null;
        rootView = null;
        chartContainer = null;
        typeface = null;
        chart = null;
        chartView = null;
        AdManager.clearTopBanner(counterId);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Rechecks the lock on every resume, so an unlock or purchase made elsewhere shows on
        // return, before the chart is redrawn.
        if (AppUtils.isFreeVersion() &&
                !AppUtils.isUnlocked(getActivity()) &&
                !AppUtils.isUnlocked(getActivity()) &&
                !(AppUtils.isPremium(getActivity()) && AppUtils.isPremium(getActivity()))) {
            arrowLeft.setEnabled(false);
            rootView.findViewById(R.id.aqualert_apps_overlay).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.aqualert_apps_overlay).setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
            rootView.findViewById(R.id.aqualert_apps_overlay).setAlpha(0.8f);
        } else {
            rootView.findViewById(R.id.aqualert_apps_overlay).setVisibility(View.GONE);
            arrowLeft.setEnabled(true);
        }
        // Repaints the chart
        refreshChart();
        super.onResume();
    }

    public void checkAd() {
        // Counts chart navigation only for free, non-premium users who are not unlocked or are
        // unlocked without the ad-free option. The shared counter and first-time key decide when
        // an interstitial is due, and ActionCounter is disabled before it is shown.
        if (AppUtils.isFreeVersion() &&
                !AppUtils.isPremium(getActivity()) &&
                (!AppUtils.isUnlocked(getActivity()) ||
                        (AppUtils.isUnlocked(getActivity()) && !AppUtils.isAdFreeUnlock(getActivity())))) {
            AppUtils.incrementCounter(getActivity(), "ad_counter_chart");
            if (AppUtils.shouldShowAd(getActivity(), "ad_counter_chart", "ad_first_time_chart")) {
                ActionCounter.setEnabled(false);
                AdManager.showInterstitial();
            }
        }
    }

    protected void initChart() {
        // A fresh renderer is built on each call, so settings from the previous chart never carry
        // over.
        chart = new XYMultipleSeriesRenderer();
        // Configure properties for chart
        chart.setLabelsTextSize(getResources().getDimension(R.dimen.chart_label_text_size));
        // Alpha 0 makes the margins and background fully transparent, so the container colour set
        // in onCreateView shows through.
        chart.setMarginsColor(Color.argb(0, 255, 0, 0));
        chart.setBackgroundColor(Color.argb(0, 255, 0, 0));

        XYSeriesRenderer renderer = new XYSeriesRenderer();
        chart.addSeriesRenderer(renderer);
        // The same XYSeriesRenderer object fills both renderer slots, so they share one style.
        chart.addSeriesRenderer(renderer);
        // Initialize series objects
        seriesData = new XYMultipleSeriesDataset();
        series = new CategorySeries("");
        // Configure rest of the chart behaivor
        chart.setBarSpacing(0.4);
        chart.setXAxisMin(0.5);
        // The Y axis starts just above zero and ends at the goal, which loadValues sets.
        chart.setYAxisMin(0.1);
        chart.setShowLegend(false);
        chart.setZoomEnabled(false, false);
        // Margins are read from dimension resources in the order top, left, bottom, right.
        chart.setMargins(new int[]{
            (int) getResources().getDimension(R.dimen.chart_top_margin),
            (int) getResources().getDimension(R.dimen.chart_left_margin),
            (int) getResources().getDimension(R.dimen.chart_bottom_margin),
            (int) getResources().getDimension(R.dimen.chart_right_margin)});

        chart.setApplyBackgroundColor(true);
    }

    /**
     * Casts the host to Home; a different host activity would throw ClassCastException.
     */
    public void goHome() {
        ((Home) getActivity()).openSubscriptionActivity();
    }

    /**
     * Repaint the chart to update the changes
     */
    public void refreshChart() {
        // Returns early while the view is absent: before onCreateView assigns the arrow, or after
        // onDestroyView clears it.
        if (arrowRight == null) {
            return;
        }
        // The forward arrow is only dimmed, not disabled, so a right click at offset 0 raises it
        // to 1, then this resets it to 0 and redraws the same range.
        if (this.weekOffset >= 0) {
            arrowRight.setAlpha(0.3f);
            this.weekOffset = 0;
        } else {
            // Enable forward button again
            arrowRight.setAlpha(1f);
        }
        // Removes the old view first, then rebuilds everything in the order buildChartData needs.
        // The local chartView shadows the field, which keeps the view from onCreateView.
        chartContainer.removeAllViews();
        initChart();
        loadValues();
        loadBitmaps();
        chartData = buildChartData();
        GraphicalView chartView = new GraphicalView(getActivity(), chartData);
        chartContainer.addView(chartView);
    }

    public void logRewardEnabled() {
        Log.d("REWARDVIDEO", "se habilita boton");
    }

    public void onRewardLoaded() {

    }

    /**
     * Starts at the latest range with six bars and the reward button hidden.
     */
    public MonthlyChartFragment() {
        weekOffset = 0;
        barCount = 6;
        rootView = null;
        counterId = 3;
        rewardVisible = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        analytics = FirebaseAnalytics.getInstance(getActivity());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The locale is set before inflating, so the layout's strings use the chosen language.
        AppUtils.setLocale(getActivity(), settings.getString("language", "en_EN"));
        rootView = inflater.inflate(R.layout.fragment_monthly_chart, container, false);
        scrollChart = ((ScrollView) rootView.findViewById(R.id.scroll_chart));
        arrowLeft = (ImageView) rootView.findViewById(R.id.arrow_left);
        // The same lock test as in onResume; in the locked state the overlay covers the chart at
        // 80% opacity and back navigation is off.
        if (AppUtils.isFreeVersion() &&
                !AppUtils.isPremium(getActivity()) &&
                !AppUtils.isUnlocked(getActivity()) &&
                !AppUtils.isUnlocked(getActivity())) {
            arrowLeft.setEnabled(false);
            rootView.findViewById(R.id.aqualert_apps_overlay).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.aqualert_apps_overlay).setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
            rootView.findViewById(R.id.aqualert_apps_overlay).setAlpha(0.8f);
        } else {
            rootView.findViewById(R.id.aqualert_apps_overlay).setVisibility(View.GONE);
            arrowLeft.setEnabled(true);
        }
        // The offset changes first, then the chart is redrawn, and only then is the ad counter
        // advanced.
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go back in time and repaint chart
                weekOffset--;
                refreshChart();
                checkAd();
            }
        });
        arrowRight = (ImageView) rootView.findViewById(R.id.arrow_right);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go forward in time and repaint chart
                weekOffset++;
                refreshChart();
                checkAd();
            }
        });
        // Dimmed from the start because weekOffset begins at 0, the latest range.
        arrowRight.setAlpha(0.3f);
        chartContainer = (LinearLayout) rootView.findViewById(R.id.chart_container);
        // Created before loadValues, which queries it for each month.
        database = new WaterDatabase(getActivity());
        initChart();
        loadValues();
        loadBitmaps();
        // The return value is ignored; chartData is set inside buildChartData.
        buildChartData();
        chartView = new GraphicalView(getActivity(), chartData);
        chartContainer.addView(chartView);
        rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        rootView.findViewById(R.id.chart_container).setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
        rootView.findViewById(R.id.options_containers).setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
        rootView.findViewById(R.id.indicator_linear).setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
        rootView.findViewById(R.id.dates_range_linear).setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
        ((TextView) rootView.findViewById(R.id.dates_range)).setTextColor(AppUtils.getTextColor(getActivity()));
        ((TextView) rootView.findViewById(R.id.veryGood)).setTextColor(AppUtils.getTextColor(getActivity()));
        ((TextView) rootView.findViewById(R.id.average)).setTextColor(AppUtils.getTextColor(getActivity()));
        ((TextView) rootView.findViewById(R.id.low)).setTextColor(AppUtils.getTextColor(getActivity()));
        ((TextView) rootView.findViewById(R.id.average_value)).setTextColor(AppUtils.getTextColor(getActivity()));
        // Held as final so the share listener can use the activity as a Context.
        final Home home = (Home) getActivity();
        // Share button onclick listener
        rootView.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", "ShareChart");
                analytics.logEvent("Share", bundle);
                // Scrolls to the top before the screenshot so the capture starts at the top of the
                // chart.
                scrollChart.scrollTo(0, 0);
                Bitmap chart = AppUtils.takeScreenshot(home);
                // The nanoTime suffix gives each share its own cache file name.
                String file = "Aqualert-Chart-" + System.nanoTime() + ".png";
                AppUtils.saveImageToCache(chart, file, home);
                // The file is looked up under the images folder of the cache directory, where
                // saveImageToCache is expected to have written it.
                File imagePath = new File(home.getCacheDir(), "images");
                File newFile = new File(imagePath, file);
                Uri contentUri = null;
                if (AppUtils.isFreeVersion()) {
                    contentUri = FileProvider.getUriForFile(home, "com.mirebex.waterapp.app.fileprovider", newFile);
                } else {
                    contentUri = FileProvider.getUriForFile(home, "com.mirebex.waterapp.app.fileprovider", newFile);

                }

                if (contentUri != null) {
                    String share_string = getString(R.string.share_chart) + "\n" + Uri.parse("https://links.example/app");
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/png");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, share_string);
                    // Grants the receiving app read access to the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_chart));
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
            }
        });
        rootView.findViewById(R.id.proImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome();
            }
        });
        rewardVideoButton = (Button) rootView.findViewById(R.id.rewardVideo);
        rewardVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.onRewardedResume();
            }
        });
        // rewardVisible starts false and nothing in this class sets it, so the button keeps its
        // layout visibility unless a subclass or reflection changes the field.
        if (rewardVisible) {
            rewardVideoButton.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
