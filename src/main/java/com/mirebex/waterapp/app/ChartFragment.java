/*
 * Shows one week of water intake as a bar chart, with arrows to move between weeks, a banner
 * rating the daily average, and a share button that sends a screenshot. Each redraw, in
 * onCreateView and refreshChart, runs the same order: setupChart builds a fresh renderer and
 * dataset, updateChartData fills them from WaterDatabase for the week chosen by weekOffset and
 * refreshes the labels and the average, loadBars decodes the bar images, and createRenderer joins
 * all of it into a WaterChartRenderer shown in a new GraphicalView. weekOffset is the shared state
 * between the arrow handlers and the redraw. The "language", "water_intake" and "water_unit"
 * preferences decide day order, bar scale and units.
 */
package com.mirebex.waterapp.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.db.WaterDatabase;
import app.promo.ActionCounter;
import app.promo.AdManager;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChartFragment extends Fragment {

    private WaterDatabase database;
    /**
     * Weeks relative to the current one: 0 is the current week and -1 the week before.
     * refreshChart resets any positive value to 0.
     */
    private Integer weekOffset = 0;
    private static ImageView leftArrow;
    private ImageView rightArrow;
    private LinearLayout chartContainer;
    private GraphicalView chartView;
    /**
     * Set in onAttach from the host activity. ChartListener declares no methods, so it is only
     * ever stored.
     */
    private ChartListener listener;
    private View rootView = null;
    private ScrollView scrollView;
    private FirebaseAnalytics analytics;
    // Bars
    private Bitmap greenBar;
    private Bitmap greyBar;
    private Bitmap orangeBar;
    private Bitmap redBar;
    private Bitmap whiteBar;
    private Bitmap[] barBitmaps;
    private XYMultipleSeriesRenderer chart;
    private XYMultipleSeriesDataset series;
    private CategorySeries intakeData;
    private String[] dateLabels;
    /**
     * Per-day totals divided by 1000, by position in the totals array. A day whose total is null
     * keeps the default 0.0.
     */
    private double[] chartValues;
    private WaterChartRenderer renderer;
    /**
     * Copied from dates[4] in updateChartData and used as the upper bound of the X axis.
     */
    private int dayOffset;
    private Typeface typeface;
    /**
     * Passed to AdManager.clearTopBanner when the view is destroyed.
     */
    private int counterId = 3;

    /**
     * Reads series, chart, barBitmaps, chartValues and dateLabels as they are at call time, so
     * setupChart, updateChartData and loadBars must run first. Otherwise the renderer gets null or
     * previous-week arrays.
     */
    private WaterChartRenderer createRenderer(){

        renderer = new WaterChartRenderer(series, chart, BarChart.Type.DEFAULT);

        renderer.setBubbles(barBitmaps);

        renderer.setValues(chartValues);
        renderer.setLabels(dateLabels);
        typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Bold.ttf");
        renderer.setTypeface(typeface);
        renderer.loadPreferences(getActivity());

        Resources resources = getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String language = prefs.getString("language", "en_EN");

        Calendar calendar = Calendar.getInstance(AppUtils.getLocale(getActivity()));
        // Right-to-left languages list the weekdays in reverse order
        if (language.compareTo("AR") == 0 || language.compareTo("IW") == 0){
            if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY || language.compareTo("AR") == 0){
                renderer.setHeaders(new String[]{resources.getString(R.string.sat), resources.getString(R.string.fri),
                        resources.getString(R.string.thu), resources.getString(R.string.wen), resources.getString(R.string.tue), resources.getString(R.string.mon), resources.getString(R.string.sun)});
            } else {
                renderer.setHeaders(new String[]{resources.getString(R.string.sun), resources.getString(R.string.sat),
                        resources.getString(R.string.fri), resources.getString(R.string.thu), resources.getString(R.string.wen), resources.getString(R.string.tue), resources.getString(R.string.mon)});

            }
        } else {
            // For left-to-right languages, the header order follows only the first day of the week
            // in the app locale's Calendar.
            if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY){
                renderer.setHeaders(new String[]{resources.getString(R.string.sun), resources.getString(R.string.mon),
                        resources.getString(R.string.tue), resources.getString(R.string.wen), resources.getString(R.string.thu), resources.getString(R.string.fri), resources.getString(R.string.sat)});
            } else {
                renderer.setHeaders(new String[]{resources.getString(R.string.mon), resources.getString(R.string.tue),
                        resources.getString(R.string.wen), resources.getString(R.string.thu), resources.getString(R.string.fri), resources.getString(R.string.sat), resources.getString(R.string.sun)});

            }

        }

        return renderer;
    }

    /**
     * The order green, grey, orange, red, white is the order the renderer receives in
     * setBubbles.
     */
    private void loadBars(){

        greenBar = BitmapFactory.decodeResource(getResources(), R.drawable.xgreenl);
        greyBar = BitmapFactory.decodeResource(getResources(), R.drawable.xgreyl);
        orangeBar = BitmapFactory.decodeResource(getResources(), R.drawable.xorangel);
        redBar = BitmapFactory.decodeResource(getResources(), R.drawable.xredl);
        whiteBar = BitmapFactory.decodeResource(getResources(), R.drawable.xwhitel);

        barBitmaps = new Bitmap[]{greenBar, greyBar, orangeBar, redBar, whiteBar};
    }

    public ChartFragment() {
        // Required empty public constructor
    }

    /**
     * The argument bundle is left empty and the fragment reads no arguments.
     */
    public static ChartFragment newInstance() {
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Computes the average daily intake for the visible week and shows it with a rating colour.
     * Unlike the chart, it sums totals fetched here with rtl set to false, and those totals are
     * not capped at the goal.
     */
    private void updateAverage(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Double waterIntake = prefs.getInt("water_intake", 2700) * 1.00;

        AppUtils utils = new AppUtils();

        String firstDate = database.getFirstDate();

        Object[] dates = utils.getWeekRange(getActivity(), weekOffset);
        Log.d("FECHA", dates[0].toString() + " - " + dates[1].toString());
        // If recording started after the week's first day, the range starts at the first recorded
        // date, so days before any data do not lower the average.
        if (AppUtils.parseDate(firstDate, "yyyy-MM-dd").compareTo(AppUtils.parseDate((String) dates[0], "yyyy-MM-dd")) > 0 ){
            dates[0] = firstDate;
        }
        Date finalDate = AppUtils.parseDate((String) dates[1], "yyyy-MM-dd");
        // A week that ends in the future is cut off at today's date, so the current week is
        // averaged only over the days so far.
        if (new Date().compareTo(finalDate) < 0){
            dates[1] = AppUtils.formatDate(new Date(), "yyyy-MM-dd");
        }
        Calendar calendar = Calendar.getInstance(AppUtils.getLocale(getActivity()));

        boolean startOnSunday = false;

        // Same week-start rule as createRenderer: a Sunday-first locale or Arabic counts the week
        // from Sunday.
        if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY || prefs.getString("language", "en_EN").compareTo("AR") == 0)
            startOnSunday = true;

        Double[] totals = database.getWeeklyTotals((String) dates[0], (String) dates[1], (Integer) dates[4], startOnSunday, false, getActivity());

        Double sum = 0.0;
        for (int i = 0; i < totals.length; i++){
            sum += totals[i];
        }

        // Example: a sum of 10800 over a range that daysBetween counts as 4 gives an average of
        // 2700.
        Double average = sum / AppUtils.daysBetween((String) dates[0], (String) dates[1]);

        // The result is a percentage of the daily goal. With the default goal of 2700, an average
        // of 2700 is 100.
        Double averagePerc = average / waterIntake * 100;

        String averageText = "";

        int averageBackColor;

        // Above 75 is very good and 51 to 75 is average. Anything lower, including values between
        // 50 and 51 such as 50.5, falls to low.
        if (averagePerc > 75){
            averageText = getString(R.string.very_good);
            averageBackColor = getResources().getColor(R.color.very_good);
        } else if (averagePerc >= 51 && averagePerc <= 75){
            averageText = getString(R.string.average);
            averageBackColor = getResources().getColor(R.color.average);
        } else{
            averageText = getString(R.string.low);
            averageBackColor = getResources().getColor(R.color.low);
        }

        ((TextView)rootView.findViewById(R.id.average_text)).setText(averageText);
        ((TextView)rootView.findViewById(R.id.average_text)).setTextColor(AppUtils.getTextColor(getActivity()));

        String averageValue = "";

        // In ml mode the average is shown in thousands with the litre suffix, so 2450 shows as
        // 2.45. Otherwise it is shown unscaled with the ounce suffix. Both use two decimals in the
        // app locale.
        if (prefs.getString("water_unit", "ml").equals("ml")){
            averageValue = " " + String.format(AppUtils.getLocale(getActivity()), "%.2f", average / 1000) + getResources().getString(R.string.l);
        } else {
            averageValue = " " + String.format(AppUtils.getLocale(getActivity()), "%.2f", average) + getResources().getString(R.string.oz);
        }

        rootView.findViewById(R.id.average_linear).setBackgroundColor(averageBackColor);

        ((TextView)rootView.findViewById(R.id.average_value)).setText(averageValue);

    }

    /**
     * Refills the chart model for the current weekOffset. It sets the date range text, fetches
     * daily totals, caps them at the goal, sets the axes, then calls updateLabels and
     * updateAverage. It needs the series, intakeData and chart objects that setupChart creates.
     */
    private void updateChartData(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Boolean soundEnabled = prefs.getBoolean("app_sound", true);

        // Arrow clicks follow the app_sound preference, re-read on every redraw.
        if (rightArrow != null){
            rightArrow.setSoundEffectsEnabled(soundEnabled);
        }
        if (leftArrow != null){
            leftArrow.setSoundEffectsEnabled(soundEnabled);
        }

        // Without clearing, bars from the previously shown week would stay in the dataset.
        series.clear();
        intakeData.clear();

        AppUtils utils = new AppUtils();

        Object[] dates = utils.getWeekRange(getActivity(), weekOffset);

        dayOffset = (Integer) dates[4];

        // dfT parses the ISO range strings in Locale.US. df formats month names in the default
        // locale.
        SimpleDateFormat dfT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat df = new SimpleDateFormat("MMMM dd");

        // Languages whose code contains "eo" use English month names instead.
        if (prefs.getString("language", "en_EN").toLowerCase().contains("eo")){
            df = new SimpleDateFormat("MMMM dd", Locale.US);
        }
        try{
            // If parsing fails, the stack trace is printed and the range text keeps its previous
            // value.
            Date fromDate = dfT.parse((String) dates[0]);
            Date toDate = dfT.parse((String) dates[1]);

            String fromDay = df.format(fromDate);
            String toDay = df.format(toDate);

            ((TextView)rootView.findViewById(R.id.dates_range)).setText(AppUtils.capitalize(fromDay) + " - " + AppUtils.capitalize(toDay));
        } catch(ParseException e){ e.printStackTrace(); }

        String language = prefs.getString("language", "en_EN");

        boolean rtl = false;
        if (language.compareTo("AR") == 0 || language.compareTo("IW") == 0)
            rtl = true;

        boolean startOnSunday = false;

        if (Calendar.getInstance(AppUtils.getLocale(getActivity())).getFirstDayOfWeek() == Calendar.SUNDAY || prefs.getString("language", "en_EN").compareTo("AR") == 0)
            startOnSunday = true;

        // The rtl flag is passed through, so this call can differ from the one in updateAverage,
        // which always passes false.
        Double[] totals = database.getWeeklyTotals((String) dates[0], (String) dates[1], (Integer) (dates[4]), startOnSunday, rtl, getActivity());

        chartValues = new double[totals.length];

        Double waterIntake = prefs.getInt("water_intake", 2700) * 1.00;

        Double sum = 0.0;

        for (int i = 0; i < totals.length; i++){

            // A null total adds no value to intakeData.
            if (totals[i] == null)
                continue;

            // Values above the daily goal are capped at the goal
            if (totals[i] > waterIntake){
                totals[i] = waterIntake;
            }

            intakeData.add(totals[i]);
            // Example: 3100 with a goal of 2700 is capped to 2700 and stored as 2.7.
            chartValues[i] = totals[i] / 1000.0;
            sum += totals[i];
        }
        series.addSeries(intakeData.toXYSeries());

        chart.setZoomEnabled(false, false);

        // The Y axis tops out at the goal, so a capped day fills the full bar height.
        chart.setYAxisMax(waterIntake);
        // The X axis runs from 0.5 to dayOffset + 0.5, so bars at positions 1 to dayOffset sit
        // centred with half a slot of padding.
        chart.setXAxisMax(dayOffset + 0.5);
        // Numeric X labels are turned off, so only the text labels from updateLabels appear.
        chart.setXLabels(0);

        updateLabels(language);

        updateAverage();
    }

    /**
     * Puts one text label per weekday at x = i + 1, formed from the two parts of weekdays[k].
     * dateLabels keeps the first part for the renderer.
     */
    private void updateLabels(String language){
        chart.clearXTextLabels();
        AppUtils utils = new AppUtils();
        String[][] weekdays = utils.getWeekDays(getActivity(), weekOffset);
        dateLabels = new String[weekdays.length];

        // Right-to-left languages read the days from the end
        int j = 0;
        if (language.compareTo("AR") == 0 || language.compareTo("IW") == 0){
            j = weekdays.length - 1;
        }
        for (int i = 0; i < weekdays.length; i++) {

            // k equals i when j is 0. For right-to-left languages with 7 days, j is 6, so i = 0
            // reads entry 6 and i = 6 reads entry 0.
            int k = Math.abs(j - i);

            chart.addXTextLabel(i + 1, weekdays[k][0] + "-" + weekdays[k][1]);
            dateLabels[i] = weekdays[k][0];
        }
    }

    /**
     * Drops the view, bitmap and chart references. Because rightArrow becomes null, a later
     * refreshChart call returns without drawing until onCreateView runs again.
     */
    @Override
    public void onDestroyView() {
        barBitmaps = null;
        renderer = null;
        greenBar = null;
        greyBar = null;
        orangeBar = null;
        redBar = null;
        whiteBar = null;
        leftArrow = null;
        rightArrow = null;
        rootView = null;
        chartContainer = null;
        typeface = null;
        chart = null;
        chartView = null;
        AdManager.clearTopBanner(counterId);
        super.onDestroyView();


    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Redraws on every resume so the chart reflects entries added elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshChart();

    }

    /**
     * Runs only in the free build for users who are not premium, and are either not unlocked or
     * unlocked without the ad-free option. The counter goes up on each qualifying call before
     * shouldShowAd decides. ActionCounter is disabled before the interstitial is shown.
     */
    public void maybeShowAd(){
        if (AppUtils.isFreeVersion() && !AppUtils.isPremium(getActivity()) && (!AppUtils.isUnlocked(getActivity()) || (AppUtils.isUnlocked(getActivity()) && !AppUtils.isAdFreeUnlock(getActivity())))){
            AppUtils.incrementCounter(getActivity(), "ad_counter_chart");
            if (AppUtils.shouldShowAd(getActivity(), "ad_counter_chart", "ad_first_time_chart")){
                ActionCounter.setEnabled(false);
                AdManager.showInterstitial();
            }
        }
    }

    /**
     * Builds a new renderer, dataset and category series on each call, so nothing carries over
     * from a previous week. Alpha 0 makes the margins and background transparent.
     */
    protected void setupChart()
    {
        chart = new XYMultipleSeriesRenderer();
        chart.setLabelsTextSize(getResources().getDimension(R.dimen.chart_label_text_size));
        chart.setMarginsColor(Color.argb(0, 0xff, 0x00, 0x00));
        chart.setBackgroundColor(Color.argb(0, 0xff, 0x00, 0x00));




        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();

        chart.addSeriesRenderer(seriesRenderer);

        chart.addSeriesRenderer(seriesRenderer);


        series = new XYMultipleSeriesDataset();
        intakeData = new CategorySeries("");

        chart.setBarSpacing(0.4);
        // The X minimum of 0.5 matches the half-slot padding set by updateChartData.
        chart.setXAxisMin(0.5);
        chart.setYAxisMin(0.1);
        chart.setShowLegend(false);
        chart.setZoomEnabled(false, false);

        // Margins: top, left, bottom, right
        chart.setMargins(new int[] {(int)getResources().getDimension(R.dimen.chart_top_margin),
                (int)getResources().getDimension(R.dimen.chart_left_margin),
                (int)getResources().getDimension(R.dimen.chart_bottom_margin),
                (int)getResources().getDimension(R.dimen.chart_right_margin)});


        chart.setApplyBackgroundColor(true);
    }

    /**
     * Redraws the chart for weekOffset. Example: at offset 0, tapping the right arrow makes it 1.
     * This call resets it to 0, redraws the same week and keeps the arrow dimmed.
     */
    public void refreshChart(){
        if (rightArrow == null)
            return;

        if (weekOffset >= 0){
            rightArrow.setAlpha(0.3f);
            weekOffset = 0;
        } else
            rightArrow.setAlpha(1.0f);

        // The old GraphicalView is removed first, so only one chart is ever in the container after
        // a redraw.
        chartContainer.removeAllViews();
        setupChart();
        updateChartData();
        loadBars();
        renderer = createRenderer();
        GraphicalView graphView = new GraphicalView(getActivity(), renderer);
        chartContainer.addView(graphView);
    }

    /**
     * The host activity must implement ChartListener. Otherwise a ClassCastException is thrown
     * with a descriptive message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ChartListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the saved language through AppUtils.setLocale before the layout is inflated.
        analytics = FirebaseAnalytics.getInstance(getActivity());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String locale = prefs.getString("language", "en_EN");
        AppUtils.setLocale(getActivity(), locale);


        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_chart, container, false);

        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_chart);

        // Shows or hides the state capitol card as AppUtils decides.
        if (!AppUtils.showStateCapitolCard(getActivity())){
            rootView.findViewById(R.id.card_state_capitol).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.card_state_capitol).setVisibility(View.VISIBLE);
        }

        leftArrow = (ImageView)rootView.findViewById(R.id.arrow_left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moving back has no lower limit, so any past week can be shown.
                weekOffset--;
                refreshChart();
                maybeShowAd();
            }
        });



        rightArrow = (ImageView)rootView.findViewById(R.id.arrow_right);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                weekOffset++;
                refreshChart();
                maybeShowAd();
            }
        });

        // Starts dimmed to mark that there is no later week to move to.
        rightArrow.setAlpha(0.3f);

        chartContainer = (LinearLayout)rootView.findViewById(R.id.chart_container);

        // The database must exist before updateChartData, which reads totals from it there and in
        // updateAverage.
        database = new WaterDatabase(getActivity());
        setupChart();

        updateChartData();


        loadBars();
        renderer = createRenderer();
        chartView = new GraphicalView(getActivity(), renderer);
        chartContainer.addView(chartView);



        // Sections get the background and text colours from AppUtils. Only the root view is fixed
        // to white.
        rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        rootView.findViewById(R.id.chart_container).setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));

        rootView.findViewById(R.id.options_containers).setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
        rootView.findViewById(R.id.indicator_linear).setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
        rootView.findViewById(R.id.dates_range_linear).setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));

        ((TextView)rootView.findViewById(R.id.dates_range)).setTextColor(AppUtils.getTextColor(getActivity()));
        ((TextView)rootView.findViewById(R.id.veryGood)).setTextColor(AppUtils.getTextColor(getActivity()));
        ((TextView)rootView.findViewById(R.id.average)).setTextColor(AppUtils.getTextColor(getActivity()));
        ((TextView)rootView.findViewById(R.id.low)).setTextColor(AppUtils.getTextColor(getActivity()));
        ((TextView)rootView.findViewById(R.id.average_value)).setTextColor(AppUtils.getTextColor(getActivity()));

        // The share handler needs the host to be Home, not just a ChartListener, to capture the
        // screenshot and find the cache directory.
        final Home home = (Home)getActivity();

        rootView.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", "ShareChart");
                analytics.logEvent("Share", bundle);
                // Scrolls to the top before the screenshot is taken.
                scrollView.scrollTo(0, 0);
                Bitmap bm = AppUtils.takeScreenshot(home);
                // The nanoTime suffix keeps file names distinct between shares.
                String filename = "Aqualert-Chart-" + System.nanoTime() + ".png";
                AppUtils.saveImageToCache(bm, filename, home);
                // The file is looked up in cacheDir/images under the same name passed to
                // saveImageToCache.
                File imagePath = new File(home.getCacheDir(), "images");
                File newFile = new File(imagePath, filename);
                AppUtils.isFreeVersion();
                // The authority must match a FileProvider declared for this app, and the images
                // folder must be one of its configured paths. Otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(home, "com.mirebex.waterapp.app.fileprovider", newFile);
                if (uri != null) {
                    String shareBody = getString(R.string.share_chart) + "\n" + Uri.parse("https://links.example/app");
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/png");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // The read grant lets the receiving app open the content URI of the PNG.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_chart));

                    startActivity(Intent.createChooser(sharingIntent, "Share via"));}
            }
        });


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Declares no methods. onAttach only checks that the host implements it.
     */
    public interface ChartListener {
    }

}
