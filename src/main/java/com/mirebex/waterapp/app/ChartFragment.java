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

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one week of water intake as a bar chart, with a weekly average rating, week navigation and
 * a share action. weekOffset is 0 for the current week and negative for earlier weeks.
 */
public class ChartFragment extends Fragment {

    private WaterDatabase database;
    private Integer weekOffset = 0;
    private static ImageView leftArrow;
    private ImageView rightArrow;
    private LinearLayout chartContainer;
    private GraphicalView chartView;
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
    private a8.d_2 chart;
    private z7.d_2 series;
    private z7.a_2 intakeData;
    private String[] dateLabels;
    private double[] chartValues;
    private WaterChartRenderer renderer;
    private int dayOffset;
    private Typeface typeface;
    private int counterId = 3;

    /**
     * Reads barBitmaps, chartValues and dateLabels, so loadBars and updateChartData must run
     * before this.
     */
    private WaterChartRenderer createRenderer(){

        renderer = new WaterChartRenderer(series, chart, y7.b_2.a_2.DEFAULT);

        renderer.setBarBitmaps(barBitmaps);

        renderer.setValues(chartValues);
        renderer.setLabels(dateLabels);
        typeface = Typeface.createFromAsset(p().getAssets(),"fonts/Roboto-Bold.ttf");
        renderer.setTypeface(typeface);
        renderer.loadPreferences(p());

        Resources resources = R();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p());
        String language = prefs.getString("language", "en_EN");

        Calendar calendar = Calendar.getInstance(Utils.getLocale(p()));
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
     * setBarBitmaps.
     */
    private void loadBars(){

        greenBar = BitmapFactory.decodeResource(R (), R.drawable.xgreenl);
        greyBar = BitmapFactory.decodeResource(R (), R.drawable.xgreyl);
        orangeBar = BitmapFactory.decodeResource(R (), R.drawable.xorangel);
        redBar = BitmapFactory.decodeResource(R (), R.drawable.xredl);
        whiteBar = BitmapFactory.decodeResource(R (), R.drawable.xwhitel);

        barBitmaps = new Bitmap[]{greenBar, greyBar, orangeBar, redBar, whiteBar};
    }

    public ChartFragment() {
        // Required empty public constructor
    }

    public static ChartFragment newInstance() {
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        fragment.C1(args);
        return fragment;
    }

    /**
     * Average per day over the shown week, rated against the daily goal (2700 when unset).
     */
    private void updateAverage(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p());
        Double waterIntake = prefs.getInt("water_intake", 2700) * 1.00;

        Utils utils = new Utils();

        String firstDate = database.getFirstDate();

        Object[] dates = utils.getWeekRange(p(), weekOffset);
        Log.d("FECHA", dates[0].toString() + " - " + dates[1].toString());
        // A week that starts before the first recorded date is averaged from that date only, so
        // days before any data do not lower the average.
        if (Utils.parseDate(firstDate, "yyyy-MM-dd").compareTo(Utils.parseDate((String) dates[0], "yyyy-MM-dd")) > 0 ){
            dates[0] = firstDate;
        }
        Date finalDate = Utils.parseDate((String) dates[1], "yyyy-MM-dd");
        // For the current week, days after today are left out of the divisor.
        if (new Date().compareTo(finalDate) < 0){
            dates[1] = Utils.formatDate(new Date(), "yyyy-MM-dd");
        }
        Calendar calendar = Calendar.getInstance(Utils.getLocale(p()));

        boolean startOnSunday = false;

        if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY || prefs.getString("language", "en_EN").compareTo("AR") == 0)
            startOnSunday = true;

        // Order does not affect a sum, so right-to-left ordering is not requested here.
        Double[] totals = database.getWeeklyTotals((String) dates[0], (String) dates[1], (Integer) dates[4], startOnSunday, false, p());

        Double sum = 0.0;
        String totalsS = "";
        for (int i = 0; i < totals.length; i++){
            sum += totals[i];
            totalsS += totals[i] + ", ";
        }

        Double average = sum / Utils.daysBetween((String) dates[0], (String) dates[1]);

        Double averagePerc = average / waterIntake * 100;

        String averageText = "";

        int averageBackColor;

        // For a goal of 2700, an average of 2100 is 77.8% (very good), 1500 is 55.6% (average) and
        // 1300 is 48.1% (low). Values above 50 and below 51 also fall to low.
        if (averagePerc > 75){
            averageText = getString(R.string.very_good);
            averageBackColor = R().getColor(R.color.very_good);
        } else if (averagePerc >= 51 && averagePerc <= 75){
            averageText = getString(R.string.average);
            averageBackColor = R().getColor(R.color.average);
        } else{
            averageText = getString(R.string.low);
            averageBackColor = R().getColor(R.color.low);
        }

        ((TextView)rootView.findViewById(R.id.average_text)).setText(averageText);
        ((TextView)rootView.findViewById(R.id.average_text)).setTextColor(Utils.getTextColor(p()));

        String averageValue = "";

        // Millilitres are shown as litres, e.g. 2100 becomes "2.10". Other units are shown
        // unconverted.
        if (prefs.getString("water_unit", "ml").equals("ml")){
            averageValue = " " + String.format(Utils.getLocale(p()), "%.2f", average / 1000) + R().getString(R.string.l);
        } else {
            averageValue = " " + String.format(Utils.getLocale(p()), "%.2f", average) + R().getString(R.string.oz);
        }

        rootView.findViewById(R.id.average_linear).setBackgroundColor(averageBackColor);

        ((TextView)rootView.findViewById(R.id.average_value)).setText(averageValue);

    }

    /**
     * Fills the chart, chartValues, dateLabels, the date range text and the average. chart, series
     * and intakeData must already exist from setupChart.
     */
    private void updateChartData(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p());

        Boolean soundEnabled = prefs.getBoolean("app_sound", true);

        if (rightArrow != null){
            rightArrow.setSoundEffectsEnabled(soundEnabled);
        }
        if (leftArrow != null){
            leftArrow.setSoundEffectsEnabled(soundEnabled);
        }

        series.b();
        intakeData.c();

        Utils utils = new Utils();

        Object[] dates = utils.getWeekRange(p(), weekOffset);

        // Index 4 of the week range is kept in dayOffset and also passed to getWeeklyTotals.
        dayOffset = (Integer) dates[4];

        SimpleDateFormat dfT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat df = new SimpleDateFormat("MMMM dd");

        // Any language code containing "eo" gets month names formatted in the US locale.
        if (prefs.getString("language", "en_EN").toLowerCase().contains("eo")){
            df = new SimpleDateFormat("MMMM dd", Locale.US);
        }
        // If either date fails to parse, the range text keeps its previous value and the chart
        // still updates.
        try{
            Date fromDate = dfT.parse((String) dates[0]);
            Date toDate = dfT.parse((String) dates[1]);

            String fromDay = df.format(fromDate);
            String toDay = df.format(toDate);

            ((TextView)rootView.findViewById(R.id.dates_range)).setText(Utils.capitalize(fromDay) + " - " + Utils.capitalize(toDay));
        } catch(ParseException e){ e.printStackTrace(); }

        String language = prefs.getString("language", "en_EN");

        boolean rtl = false;
        if (language.compareTo("AR") == 0 || language.compareTo("IW") == 0)
            rtl = true;

        boolean startOnSunday = false;

        // AR always starts the week on Sunday, whatever the locale says, so the totals line up
        // with the headers from createRenderer.
        if (Calendar.getInstance(Utils.getLocale(p())).getFirstDayOfWeek() == Calendar.SUNDAY || prefs.getString("language", "en_EN").compareTo("AR") == 0)
            startOnSunday = true;

        Double[] totals = database.getWeeklyTotals((String) dates[0], (String) dates[1], (Integer) (dates[4]), startOnSunday, rtl, p());

        chartValues = new double[totals.length];

        Double waterIntake = prefs.getInt("water_intake", 2700) * 1.00;

        Double sum = 0.0;

        for (int i = 0; i < totals.length; i++){

            // A null day is skipped: it adds nothing to intakeData and its chartValues entry stays
            // 0.
            if (totals[i] == null)
                continue;

            // Values above the daily goal are capped at the goal
            if (totals[i] > waterIntake){
                totals[i] = waterIntake;
            }

            intakeData.a(totals[i]);
            // Stored in thousandths, e.g. 2700 becomes 2.7.
            chartValues[i] = totals[i] / 1000.0;
            sum += totals[i];
        }
        series.a(intakeData.d());

        chart.Y0(false, false);

        chart.U0(waterIntake);
        chart.P0(dayOffset + 0.5);
        chart.T0(0);

        updateLabels(language);

        updateAverage();
    }

    /**
     * Labels run from x position 1. dateLabels keeps only the first part of each weekday pair.
     */
    private void updateLabels(String language){
        chart.O();
        Utils utils = new Utils();
        String[][] weekdays = utils.getWeekDays(p(), weekOffset);
        dateLabels = new String[weekdays.length];

        // Right-to-left languages read the days from the end
        int j = 0;
        if (language.compareTo("AR") == 0 || language.compareTo("IW") == 0){
            j = weekdays.length - 1;
        }
        for (int i = 0; i < weekdays.length; i++) {

            // Gives k = i for left-to-right languages. For right-to-left with 7 days, j is 6, so i
            // = 0 reads day 6 and i = 6 reads day 0.
            int k = Math.abs(j - i);

            chart.N(i + 1, weekdays[k][0] + "-" + weekdays[k][1]);
            dateLabels[i] = weekdays[k][0];
        }
    }

    @Override
    public void B0() {
        // After this, rightArrow is null, so refreshChart returns without touching the cleared
        // views.
        barBitmaps = null;
        renderer = null;
        greenBar = null;
        greyBar = null;
        orangeBar = null;
        redBar = null;
        whiteBar = null;
        // leftArrow is static and shared by every instance of this fragment, so it is cleared here
        // along with the per-instance views.
        leftArrow = null;
        rightArrow = null;
        rootView = null;
        chartContainer = null;
        typeface = null;
        chart = null;
        chartView = null;
        // counterId is the value passed here on teardown.
        AdManager.clearTopBanner(counterId);
        super.B0();


    }

    @Override
    public void C0() {
        super.C0();

    }

    @Override
    public void P0() {
        super.P0();
        // Rebuilds the chart each time this runs, so preference changes made elsewhere show up.
        refreshChart();

    }

    public void maybeShowAd(){
        // Ads are shown only on a supported API, for non-premium users, and only when consent is
        // not required or has not been declined.
        if (Utils.isApiSupported() && !Utils.isPremium(p()) && (!Utils.isConsentRequired(p()) || (Utils.isConsentRequired(p()) && !Utils.hasDeclinedAds(p())))){
            // Counted on every week change. The interstitial appears only when the counter check
            // passes.
            Utils.incrementCounter(p(), "ad_counter_chart");
            if (Utils.isCounterReached(p(), "ad_counter_chart", "ad_first_time_chart")){
                ActionCounter.setEnabled(false);
                AdManager.showInterstitial();
            }
        }
    }

    /**
     * Creates new chart, series and intakeData objects on every call, so each refresh starts from
     * empty data.
     */
    protected void setupChart()
    {
        chart = new a8.d_2();
        chart.J(R().getDimension(R.dimen.chart_label_text_size));
        chart.M0(Color.argb(0, 0xff, 0x00, 0x00));
        chart.H(Color.argb(0, 0xff, 0x00, 0x00));




        a8.c_2 seriesRenderer = new a8.c_2();

        chart.a(seriesRenderer);

        chart.a(seriesRenderer);


        series = new z7.d_2();
        intakeData = new z7.a_2("");

        chart.L0(0.4);
        chart.R0(0.5);
        chart.W0(0.1);
        chart.M(false);
        chart.Y0(false, false);

        // Margins: top, left, bottom, right
        chart.K(new int[] {(int)R().getDimension(R.dimen.chart_top_margin),
                (int)R().getDimension(R.dimen.chart_left_margin),
                (int)R().getDimension(R.dimen.chart_bottom_margin),
                (int)R().getDimension(R.dimen.chart_right_margin)});


        chart.I(true);
    }

    /**
     * Rebuild order matters: setupChart creates the objects updateChartData fills, and loadBars
     * and updateChartData supply what createRenderer reads.
     */
    public void refreshChart(){
        // rightArrow is null before the view exists and after teardown, and nothing is drawn then.
        if (rightArrow == null)
            return;

        // Future weeks are not allowed. Tapping right at offset 0 increments to 1, which is pulled
        // back to 0 here, and the arrow stays dimmed.
        if (weekOffset >= 0){
            rightArrow.setAlpha(0.3f);
            weekOffset = 0;
        } else
            rightArrow.setAlpha(1.0f);

        chartContainer.removeAllViews();
        setupChart();
        updateChartData();
        loadBars();
        renderer = createRenderer();
        GraphicalView graphView = new GraphicalView(p(), renderer);
        chartContainer.addView(graphView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ChartListener, or attaching fails with
            // ClassCastException.
            listener = (ChartListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(p());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p());

        // The stored language is applied before the layout is inflated and its strings are read.
        String locale = prefs.getString("language", "en_EN");
        Utils.setLocale(p(), locale);

        String language = prefs.getString("language", "en_EN");

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_chart, container, false);

        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_chart);

        if (!Utils.showStateCapitolCard(p())){
            rootView.findViewById(R.id.card_state_capitol).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.card_state_capitol).setVisibility(View.VISIBLE);
        }

        leftArrow = (ImageView)rootView.findViewById(R.id.arrow_left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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

        // Starts dimmed because weekOffset starts at 0, the current week.
        rightArrow.setAlpha(0.3f);

        chartContainer = (LinearLayout)rootView.findViewById(R.id.chart_container);

        // Same build order as refreshChart, but chartView is also kept.
        database = new WaterDatabase(p());
        setupChart();

        updateChartData();


        loadBars();
        renderer = createRenderer();
        chartView = new GraphicalView(p(), renderer);
        chartContainer.addView(chartView);



        rootView.setBackgroundColor(p().getResources().getColor(R.color.white));
        rootView.findViewById(R.id.chart_container).setBackgroundColor(Utils.getBackgroundColor(p()));

        rootView.findViewById(R.id.options_containers).setBackgroundColor(Utils.getBackgroundColor(p()));
        rootView.findViewById(R.id.indicator_linear).setBackgroundColor(Utils.getBackgroundColor(p()));
        rootView.findViewById(R.id.dates_range_linear).setBackgroundColor(Utils.getBackgroundColor(p()));

        ((TextView)rootView.findViewById(R.id.dates_range)).setTextColor(Utils.getTextColor(p()));
        ((TextView)rootView.findViewById(R.id.veryGood)).setTextColor(Utils.getTextColor(p()));
        ((TextView)rootView.findViewById(R.id.average)).setTextColor(Utils.getTextColor(p()));
        ((TextView)rootView.findViewById(R.id.low)).setTextColor(Utils.getTextColor(p()));
        ((TextView)rootView.findViewById(R.id.average_value)).setTextColor(Utils.getTextColor(p()));

        final Home ma = (Home)p();

        rootView.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", "ShareChart");
                analytics.logEvent("Share", bundle);
                // Scrolls to the top before the screenshot so the capture starts at the top of the
                // content.
                scrollView.scrollTo(0, 0);
                Bitmap bm = Utils.takeScreenshot(ma);
                // nanoTime keeps names distinct between shares.
                String filename = "Aqualert-Chart-" + System.nanoTime() + ".png";
                Utils.saveToCache(bm, filename, ma);
                // This path must match where saveToCache writes, under the "images" folder of the
                // cache directory.
                File imagePath = new File(ma.getCacheDir(), "images");
                File newFile = new File(imagePath, filename);
                Utils.isApiSupported();
                // The authority must match a FileProvider declared for this app, or getUriForFile
                // throws.
                Uri uri = FileProvider.getUriForFile(ma, "com.mirebex.waterapp.app.fileprovider", newFile);
                if (uri != null) {
                    String shareBody = getString(R.string.share_chart) + "\n" + Uri.parse("https://links.example/app");
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/png");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // Lets the receiving app read the content URI without file permissions.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, R().getString(R.string.share_chart));

                    startActivity(Intent.createChooser(sharingIntent, "Share via"));}
            }
        });


        return rootView;
    }

    @Override
    public void z0() {
        super.z0();

    }

    public interface ChartListener {
    }

}
