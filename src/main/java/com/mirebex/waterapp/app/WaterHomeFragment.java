/*
 * Runs the home screen of a water-intake tracker. It draws a progress meter, the drink entries of
 * one day, goal and serving text, reminder controls and a set of action buttons. ActionCounter's
 * counter picks the day shown, with 0 treated as today, and every view reads it. Adding or
 * removing an entry writes WaterDatabase first. Then updateProgress sets currentIntake and redraws
 * the meter and home-screen widgets, and refreshTodayList rebuilds the list and the reminder text.
 * dailyGoal and currentIntake stay in milliliters; waterUnit only changes what is displayed and
 * which unit the stored "water_intake" goal is kept in. In the free version, actions are counted
 * through AppUtils and interstitials are shown through AdManager.
 */
package com.mirebex.waterapp.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import app.db.WaterDatabase;
import app.promo.ActionCounter;
import app.promo.AdManager;
import app.promo.TodayItem;
import app.promo.TodayItemAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class WaterHomeFragment extends Fragment {

    /**
     * Passed as the setting name to the listener's onSettingChanged when the user flips the unit
     * switch, with the new unit string as the value.
     */
    private static String WATER_UNIT_EVENT = "CHANGE_WATER_UNIT";  //Event para notificar el cambio de unidades de ml a oz o viceversa

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is null while
     * detached; the unit handler checks for that before calling it.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Obtained in onCreate and handed to AppUtils.syncChallengeProgress after each entry is added
     * or removed during an active challenge.
     */
    private FirebaseAuth auth;


    // Firebase instance variables
    private FirebaseAnalytics analytics;

    /**
     * Both values are in milliliters whatever the display unit. currentIntake is overwritten by
     * updateProgress with the database total of the shown day. dailyGoal is replaced in
     * onCreateView, updateGoalText and addWater from the "water_intake" preference, converted from
     * ounces when the unit is not ml, so these initial values only matter before those run.
     */
    private double currentIntake = 0, dailyGoal = 2751;
    private RelativeLayout waterCounterCircle;
    private ImageView currentBottleView;
    private ImageButton glassButton;
    private ImageView cloud12View, cloud3View, cloud4View, mountainView;
    private RelativeLayout dailyGoalIcon;
    private LinearLayout starIcon;
    private CardView servingSizeCard;
    private FloatingActionButton addWaterButton;
    private ImageButton statusTodayButton;
    private AudioManager audioManager; // Phone audio manager to verify the ringer mode
    /**
     * Read once in onCreateView from the "app_sound" preference, default true; it gates click
     * sounds and the drink, button and congratulation clips, so a change takes effect only when
     * the view is recreated.
     */
    private Boolean soundEnabled;

    /**
     * Inflated in onCreateView and nulled in onDestroyView; every update method finds its views
     * through it, so none of them may run while the view is destroyed.
     */
    private View rootView = null;

    private ListView todayList;
    /**
     * Rebuilt from the database on every refreshTodayList; removeWater treats the item at index 0
     * as today's last entry.
     */
    private ArrayList<TodayItem> todayItems;
    private TodayItemAdapter todayAdapter;
    private Button rewardVideoButton;

    private Button freeForShareButton;

    private SharedPreferences preferences;

    /**
     * Any value other than "ml" is handled as ounces throughout; it is reread from preferences in
     * onCreateView and refreshFromPreferences and set by the unit switch handler.
     */
    private String waterUnit = "ml";  //Unidades de consumo de agua: ml o oz

    /**
     * Set by the switches' touch listeners and consumed by their change listeners. A change caused
     * by setChecked in code, as in updateNotificationText or refreshFromPreferences, is therefore
     * ignored, and only a real touch saves settings.
     */
    private boolean switchTouched = false;
    private boolean unitTouched = false;

    private ImageView leftButton, rightButton, subscribeButton;

    private TextView myRankingText;

    private SwitchCompat notificationSwitch;
    private TextView notificationText;

    private String language;

    private CardView rewardProCard;

    /**
     * Only passed to AdManager.clearTopBanner when the view is destroyed.
     */
    private int pageMode = 1;

    private CardView challengeRankingCard;


    private TextView progressPercentageView;

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read back, all state
     * comes from preferences and the database.
     */
    public static WaterHomeFragment newInstance() {
        WaterHomeFragment fragment = new WaterHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the ranking card only while the user takes part in a challenge. A stored position of 0
     * means no progress has been sent for ranking yet and shows "--"; position 3 shows "3".
     */
    private void updateRankingVisibility() {
        // Booleano para saber si el usuario está participando en el desafío
        boolean userParticipates = AppUtils.isInChallenge(getActivity());
        int rankingPosition;

        if (userParticipates) {
            rankingPosition = AppUtils.getRankingPosition(getActivity());

            //No ha aún enviado información de progreso para el ranking
            if (rankingPosition == 0) {
                myRankingText.setText("--");
            } else {
                myRankingText.setText(new Integer(rankingPosition).toString());
            }
            challengeRankingCard.setVisibility(View.VISIBLE);
        } else {
            challengeRankingCard.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the list for the day ActionCounter selects. Each database row becomes a TodayItem
     * with amounts formatted in the current unit, then a new adapter is set and the list is
     * resized to fit every row. Finally the reminder text is refreshed, using currentIntake from
     * the last updateProgress.
     */
    private void refreshTodayList() {

        if (todayItems == null) {
            todayItems = new ArrayList<>();
        }
        else {
            todayItems.removeAll(todayItems);
        }

        Object rows[][];

        // Row columns as used here: [0] quantity in ml, the size times its water factor
        // (Double), [1] time text, [2] entry id (Integer), [3] serving size in ml (Double),
        // [4] drink type (int).
        rows = new WaterDatabase(getActivity()).getRegistryByDate(AppUtils.getDateKey(getActivity(), ActionCounter.getCounter()));

        int visibility = View.VISIBLE;
        String displayedTextQty, displayedTextGoal, displayedText;

        // An empty day hides the whole list card; the adapter is still replaced with an empty one
        // below.
        if (rows.length == 0) {
            visibility = View.GONE;
        }

        //Convert to item array
        for (int i = 0; i < rows.length; i++) {
            // The first text is the serving size from column 3 and the second is the counted
            // quantity from column 0. In ml both are truncated to integers, e.g. 250.0 and 187.5
            // give "250" and "187"; in ounces both go through mlToOz and show one decimal.
            displayedTextQty = String.format(AppUtils.getLocale(getActivity()), "%d", ((Double) rows[i][3]).intValue());
            displayedTextGoal = String.format(AppUtils.getLocale(getActivity()), "%d", ((Double) rows[i][0]).intValue());
            displayedText = getString(R.string.ml);
            if (!waterUnit.equals("ml")) {
                displayedTextQty = String.format(AppUtils.getLocale(getActivity()), "%.1f", AppUtils.mlToOz((Double) rows[i][3]));
                displayedTextGoal = String.format(AppUtils.getLocale(getActivity()), "%.1f", AppUtils.mlToOz((Double) rows[i][0]));
                displayedText = getString(R.string.oz);
            }

            // Se muestra solo el nombre si usuario participa o si el programa lo programó
            String quality = "";
            // The drink name is added in parentheses when the user is in a challenge or when the
            // drink type's name is marked visible; the item also receives that visibility flag by
            // itself as its last argument.
            if (AppUtils.isInChallenge(getActivity()) || AppUtils.isDrinkNameVisible((int) rows[i][4])) {
               quality = "("+AppUtils.getDrinkName(getActivity(), (int) rows[i][4])+")";
            }

            // The casts follow the column types: the id is an Integer, the time column is any
            // object turned into text, and the drink type is unboxed as an int.
            todayItems.add(new TodayItem(
                    ((Integer) rows[i][2]),
                    getResources().getDrawable(R.drawable.icon_today),
                    displayedTextQty,
                    displayedTextGoal,
                    displayedText,
                    rows[i][1].toString(),
                    quality,
                    AppUtils.isDrinkNameVisible((int) rows[i][4])));
        }

        View linear_today = rootView.findViewById(R.id.linear_today);

        linear_today.setVisibility(visibility);

        // A new adapter is built on every refresh instead of notifying the old one, and it
        // receives this fragment along with the items.
        todayAdapter = new TodayItemAdapter(this, todayItems);

        todayList.setAdapter(todayAdapter);

        // The list is sized to the summed height of its rows so that every row is laid out without
        // the list scrolling on its own.
        setListHeightToContent(todayList);

        // Recordatorio de ingesta de agua
        updateNotificationText();

    }

    /**
     * Syncs the date arrows and both date labels with the ActionCounter day, then redraws progress
     * for that day.
     */
    private void updateDateViews() {

        // Deshabilitar controles de fecha según el día del desafío
        if (rightButton != null) {
            // The right arrow is hidden at counter 0, so from this screen the counter cannot be
            // raised above 0.
            if (ActionCounter.getCounter() == 0) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
        }

        if (leftButton != null) {
            // During a challenge the left arrow shows only at counter 0, which allows just one
            // step away from day 0; outside a challenge it is always shown.
            if (AppUtils.isInChallenge(getActivity())) {
                if (ActionCounter.getCounter() != 0) {
                    leftButton.setVisibility(View.GONE);
                } else {
                    leftButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (leftButton != null) {
                    leftButton.setVisibility(View.VISIBLE);
                }
            }
        }


        // Both labels get the same text, one above the meter and one above the list.
        String dateString = AppUtils.getDateText(getActivity(), ActionCounter.getCounter());

        TextView newDateCurrent = (TextView) rootView.findViewById(R.id.current_date);
        TextView newDateCurrentList = (TextView) rootView.findViewById(R.id.current_date_list);

        newDateCurrent.setText(dateString);  //Current Date
        newDateCurrentList.setText(dateString); //Current date for list

        // updateProgress reads the same counter, so the counter has to be changed before this
        // method runs.
        updateProgress();
    }


    /**
     * Moves the shown day one step up and redraws it, then counts the navigation toward an
     * interstitial in the free version. The views are refreshed for the new counter before any ad
     * can be shown.
     */
    public void handleRightAction(Activity activity) {

        ActionCounter.increment();

        updateDateViews();
        refreshTodayList();

        // Because && binds tighter than ||, the inner test holds when the app is not unlocked, or
        // when it is unlocked without the ad-free unlock. With the outer checks, counting happens
        // only in the free, non-premium version; unlocked plus ad-free unlock gives false, and
        // nothing is counted.
        if (AppUtils.isFreeVersion() && !AppUtils.isPremium(getActivity()) && (!AppUtils.isUnlocked(getActivity()) || AppUtils.isUnlocked(getActivity()) && !AppUtils.isAdFreeUnlock(getActivity()))) {
            // Navigation in both directions shares the "ad_counter_date" counter, kept apart from
            // the counters used for adding and removing water.
            AppUtils.incrementCounter(activity, "ad_counter_date");
            if (AppUtils.shouldShowAd(activity, "ad_counter_date", "ad_first_time")) {
                // Navigation through ActionCounter is disabled just before the interstitial is
                // shown.
                ActionCounter.setEnabled(false);
                AdManager.showInterstitial();
            }
        }
    }

    /**
     * Moves the shown day one step down, with the same refresh order and the same shared ad
     * counter as handleRightAction.
     */
    public void handleLeftAction(Activity activity) {

        ActionCounter.decrement();

        updateDateViews();
        refreshTodayList();


        if (AppUtils.isFreeVersion() && !AppUtils.isPremium(getActivity()) && (!AppUtils.isUnlocked(getActivity()) || AppUtils.isUnlocked(getActivity()) && !AppUtils.isAdFreeUnlock(getActivity()))) {
            AppUtils.incrementCounter(activity, "ad_counter_date");
            if (AppUtils.shouldShowAd(activity, "ad_counter_date", "ad_first_time")) {
                ActionCounter.setEnabled(false);
                AdManager.showInterstitial();
            }
        }
    }


    /**
     * Sets a ListView's height to fit all its rows by measuring each row view the adapter returns;
     * without an adapter the list is left unchanged.
     */
    public static void setListHeightToContent(ListView list) {

        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The width is passed with UNSPECIFIED mode, so each row is measured at its natural size
        // instead of being held to the list width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, so one view may be reused
            // for every row; each row is measured and added before the next reuse.
            listItem = listAdapter.getView(i, listItem, list);
            if (i == 0) {
                // Only the first row view gets explicit WRAP_CONTENT layout params; when the
                // adapter reuses the convert view, that same object is measured for later rows.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        Log.d("LISTA", totalHeight+" - "+list.getDividerHeight()+" - "+listAdapter.getCount());
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // Dividers sit between rows, so there is one fewer divider than rows: three rows of 120 px
        // with a 2 px divider give 360 + 2×2 = 364 px.
        params.height = totalHeight + (list.getDividerHeight() * (listAdapter.getCount() - 1));
        list.setLayoutParams(params);
        list.setFocusable(false);


    }


    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching fails
     * with a ClassCastException naming the activity.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken before any view exists, so it is ready for challenge syncing once entries change.
        auth = FirebaseAuth.getInstance();
    }

    /**
     * Rereads the unit and bottle settings after preferences change elsewhere and reruns the
     * refresh chain that onResume uses. It does nothing when the fragment is not added. Any
     * exception stops the remaining steps and is only printed.
     */
    public void refreshFromPreferences() {

        if (!isAdded()) {
            return;
        }

        try {

            waterUnit = preferences.getString("water_unit", "ml");

            //Unidades de consumo
            SwitchCompat waterUnitSwitch = (SwitchCompat) rootView.findViewById(R.id.seventy_unit);
            // setChecked here does not set unitTouched, so the switch's change listener ignores it
            // and nothing is written back to preferences.
            if (waterUnit.equals("ml")) {
                waterUnitSwitch.setChecked(true); //Si es verdadero el switch en ml, falso en oz
            } else {
                waterUnitSwitch.setChecked(false); //Si es verdadero el switch en ml, falso en oz
            }

            //Bottle size
            String type = AppUtils.getBottleType(getActivity());

            // The bottle icon is looked up by name, the bottle type plus "_small". getIdentifier
            // returns 0 when no such drawable exists, and getDrawable then throws, which the catch
            // below absorbs along with the rest of the refresh.
            int iconSmallId = getResources().getIdentifier(type + "_small", "drawable", getActivity().getPackageName());
            currentBottleView.setImageDrawable(getResources().getDrawable(iconSmallId));

            // Order matters: ranking first, then the date views, which redraw progress, then the
            // list, whose reminder text uses the currentIntake just set, then the serving text.
            updateRankingVisibility();

            updateDateViews();

            refreshTodayList();

            updateServingText();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the serving size in the current unit: 250.0 ml shows "250" plus the ml string, and in
     * ounces mlToOz of it shows one decimal. The drink name is appended only when drink types are
     * shown and the user is not in a challenge.
     */
    public void updateServingText() {
        Float servingSize = AppUtils.getServingSize(getActivity());
        String servingQuality = "";
        if (AppUtils.isDrinkTypeShown(getActivity()) && !AppUtils.isInChallenge(getActivity())) {
            servingQuality = " ("+AppUtils.getDrinkName(getActivity(),AppUtils.getDrinkType(getActivity()))+")";
        }

        TextView servingSizeText = rootView.findViewById(R.id.serving_size_drink_string);
        if (waterUnit.equals("ml")) {
            servingSizeText.setText(String.format(AppUtils.getLocale(getActivity()), "%d", servingSize.intValue()) + getResources().getString(R.string.ml) + servingQuality);
        } else {
            servingSizeText.setText(String.format(AppUtils.getLocale(getActivity()), "%.1f", AppUtils.mlToOz(servingSize)) + getResources().getString(R.string.oz) + servingQuality);
        }
    }

    /**
     * Builds the whole home screen. It reads preferences and the locale, inflates the layout,
     * fills goal and serving text, and wires every button and switch. Listeners capture
     * homeActivity and several cast getActivity() to Home, so the host has to be a Home.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Log.d("oncreateview", "drink");

        // Read once per view creation; later preference changes do not reach it until the view is
        // rebuilt.
        soundEnabled = preferences.getBoolean("app_sound", true);

        // Se aplica el idioma seleccionado por el usuario
        language = preferences.getString("language", "en_EN");
        // Applied before inflating, so the layout and the strings fetched below resolve in the
        // chosen language, default "en_EN".
        AppUtils.setLocale(getActivity(), language);

        // The cast fails with a ClassCastException for any host other than Home.
        final Home homeActivity = (Home) getActivity();

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        todayList = (ListView) rootView.findViewById(R.id.today_list);

        notificationText = (TextView) rootView.findViewById(R.id.notification);
        notificationText.setTextColor(AppUtils.getTextColor(getActivity()));

        waterUnit = preferences.getString("water_unit", "ml");

        CardView dailyGoalCard = (CardView) rootView.findViewById(R.id.daily_goal_card);
        // The goal card opens the host's paid settings screen.
        dailyGoalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeActivity.openPaidSettings();
            }
        });

        final TextView seventy = (TextView) rootView.findViewById(R.id.seventy);
        final SwitchCompat waterUnitSwitch = (SwitchCompat) rootView.findViewById(R.id.seventy_unit);
        final TextView servingSizeDrinkString = (TextView) rootView.findViewById(R.id.serving_size_drink_string);
        // Read once here; updateServingText and updateGoalText fetch the serving size again when
        // they rewrite this text.
        final Float servingSize = AppUtils.getServingSize(getActivity());



        // Se asocia en glassButton al fragment de home
        glassButton = (ImageButton) rootView.findViewById(R.id.glass_main);
        if (soundEnabled) {
            glassButton.setSoundEffectsEnabled(true);
        } else {
            glassButton.setSoundEffectsEnabled(false);
        }

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        String servingQuality = "";

        // Here the drink name is added whenever drink types are shown, without the challenge test
        // that updateServingText applies; onResume then rewrites this text through
        // updateServingText.
        if (AppUtils.isDrinkTypeShown(getActivity())) {
            servingQuality = " ("+AppUtils.getDrinkName(getActivity(), AppUtils.getDrinkType(getActivity())) +")";
        }

        // The stored "water_intake" goal is kept in the display unit. In ml it is read directly;
        // in ounces it is converted with ozToMl, so dailyGoal stays in ml. The goal text shows
        // liters with two decimals in ml, so 2000 shows "2.00" with the liter string; in ounces
        // the stored integer is shown as is.
        if (waterUnit.equals("ml")) {
            waterUnitSwitch.setChecked(true); //Si es verdadero el switch en ml, falso en oz
            dailyGoal = preferences.getInt("water_intake", 1706);
            // Dailygoal es la meta de consumo diaria
            seventy.setText(String.format(AppUtils.getLocale(getActivity()), "%.2f", dailyGoal / 1000.0) + getResources().getString(R.string.l));
            servingSizeDrinkString.setText(String.format(AppUtils.getLocale(getActivity()), "%d", servingSize.intValue()) + getResources().getString(R.string.ml) + servingQuality);
        } else {
            waterUnitSwitch.setChecked(false); //Si es verdadero el switch en ml, falso en oz
            dailyGoal = AppUtils.ozToMl(preferences.getInt("water_intake", 58)*1.0);
            // Dailygoal es la meta de consumo diaria
            seventy.setText(String.format(AppUtils.getLocale(getActivity()), "%d", preferences.getInt("water_intake", 58)) + getResources().getString(R.string.oz));
            servingSizeDrinkString.setText(String.format(AppUtils.getLocale(getActivity()), "%.1f", AppUtils.mlToOz(servingSize)) + getResources().getString(R.string.oz) + servingQuality);
        }


        waterUnitSwitch.setSoundEffectsEnabled(soundEnabled);

        // Checked means ml: on shows the liter label and off shows the oz label, matching the
        // checked state set above.
        waterUnitSwitch.setTextOff(getString(R.string.oz));
        waterUnitSwitch.setTextOn(getString(R.string.l));
        waterUnitSwitch.setShowText(true);

        // Returning false lets the switch handle the touch as usual; the flag only marks that the
        // next checked change came from the user.
        waterUnitSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                unitTouched = true;
                return false;
            }
        });

        // Runs only after a real touch. The unit comes from the water_units array, index 0 when
        // checked and 1 when not. The handler saves it, recomputes the goal, redraws everything in
        // the new unit, and then tells Home and the listener.
        waterUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {


                if (unitTouched) {
                    unitTouched = false;

                    waterUnit = getResources().getStringArray(R.array.water_units)[checked ? 0 : 1];

                    SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    preferenceEditor.putString("water_unit", waterUnit);
                    // dailyGoal is still in ml here; updateGoalText, called right after,
                    // recomputes the goal and overwrites this preference in the new unit.
                    preferenceEditor.putInt("water_intake", (int) (dailyGoal));
                    // commit writes synchronously, so the new values are stored before
                    // Home.updateUnits and the listener run.
                    preferenceEditor.commit();

                    // updateGoalText has to come before updateDateViews, because it resets
                    // dailyGoal, which updateProgress uses for the count of glasses left.
                    updateGoalText(); // Se actualiza meta de agua
                    updateDateViews(); //Current Date
                    refreshTodayList(); // Actualizar entradas del día
                    updateServingText(); // Actualizar entrada en texto con unidades de medida


                    ((Home) getActivity()).updateUnits(); // Actualiza cálculos de vaso, consumo, etc.

                    //Se notifica el cambio de unidades de oz a ml o viceversa
                    if (listener != null) {
                        listener.onSettingChanged(WATER_UNIT_EVENT, waterUnit);
                    }

                } // END UNIT TOUCHED
            }

        });

        String type = AppUtils.getBottleType(getActivity());

        currentBottleView = (ImageView) rootView.findViewById(R.id.current_bottle_size);

        // Same lookup by name as refreshFromPreferences: the bottle type plus "_small" in the
        // app's drawables.
        int iconID = getResources().getIdentifier(type + "_small", "drawable", getActivity().getPackageName());
        currentBottleView.setImageDrawable(getResources().getDrawable(iconID));


        addWaterButton = (FloatingActionButton) rootView.findViewById(R.id.water_add);
        // On each click, it runs a one-time database repair, may show the cart reminder, records a
        // serving through addWater, and animates with sound. It then clears reminder notification
        // 1. Rewards are checked last, and on the day's first entry a reward code may be saved and
        // the rewards page opened.
        addWaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(23)
            public void onClick(View view) {
                // The repaired flag is stored before repairSchema runs, so the repair is attempted
                // only once even if it throws.
                if (!AppUtils.isDatabaseRepaired(rootView.getContext())) {
                    WaterDatabase database = new WaterDatabase(rootView.getContext());
                    AppUtils.setDatabaseRepaired(rootView.getContext(), true);
                    database.repairSchema();
                }

                // Se muestra mensaje para invitar al usuario a comprar
                if (AppUtils.getCartReminderState() == 0 && AppUtils.isFreeVersion() && !AppUtils.isUnlocked(rootView.getContext()) && AppUtils.isCartReminderDue(rootView.getContext())) {
                    AppUtils.setCartReminderState(rootView.getContext(), 8);
                    int ringerMode = audioManager.getRingerMode();
                    AppUtils.showAdvice(rootView.getContext(),rootView.getContext().getResources().getString(R.string.messages_reminder_to_cart),"cart",ringerMode);
                }


                // Intake of the shown day before the new entry, read from the database; 0 or less
                // means this click makes that day's first entry, which the reward check below
                // requires.
                Double currentIntakeOld = (double) AppUtils.getProgress(getActivity(),ActionCounter.getCounter())[0];
                addWater();

                //Animación de agregar agua
                Animation scale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_small);
                // The percentage view is found through the activity, not rootView, so it has to be
                // in the activity's view tree.
                TextView percentage = getActivity().findViewById(R.id.progress_percentage);
                percentage.startAnimation(scale);

                if (soundEnabled && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    // Each sound gets its own MediaPlayer, released in its completion listener;
                    // create returns null when the clip cannot be prepared, and then no sound
                    // plays.
                    MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.drink);
                    if (player != null) {
                        player.start();  // no need to call prepare(); create() does that for you.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                if (player != null)
                                    player.release();

                            }
                        });

                    }
                }

                //Remove notifications (if exist)
                NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // Clears any shown notification with id 1 once the user has drunk.
                nMgr.cancel(1);

                int intervalArrayId = R.array.rewards_days;
                int rewardsArrayId = R.array.rewards_values;

                Resources res = getResources();
                int[] daysList = res.getIntArray(intervalArrayId);
                String[] rewardsList = res.getStringArray(rewardsArrayId);

                // For languages without the full reward list, both arrays are cut to 4 entries so
                // that days and reward values stay aligned.
                if (!AppUtils.isFullRewardsLanguage(language)) {
                    daysList = AppUtils.trimIntArray(daysList,4);
                    rewardsList = AppUtils.trimStringArray(rewardsList,4);
                }

                // Only element 0 of checkRewards' result, a Boolean, is used; achievements are
                // updated whether or not a reward was won.
                Boolean winning = (Boolean) AppUtils.checkRewards(rootView.getContext(), daysList, 0)[0];

                ((Home) getActivity()).updateAchievements(); //Logros
                // The reward is celebrated only when this entry was the day's first, old intake 0
                // with a reward won; later clicks the same day do not repeat it.
                if (winning && currentIntakeOld <= 0) {

                    //Track reward request
                    if (AppUtils.isFreeVersion() && !AppUtils.isUnlocked(getActivity())) {
                        // A reward code is generated and saved only for free users who have not
                        // unlocked the app.
                        String finalCode = AppUtils.getRewardCode(getActivity(),daysList, rewardsList);
                        Log.d("GANADO", finalCode);
                        AppUtils.saveRewardCode(getActivity(), finalCode,true);
                    }

                    //Big Congratulation
                    if (soundEnabled && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                        MediaPlayer congratulation = MediaPlayer.create(getActivity(), R.raw.congratulation);
                        if (congratulation != null) {
                            congratulation.start();  // no need to call prepare(); create() does that for you.
                            congratulation.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer arg0) {
                                    if (congratulation != null)
                                        congratulation.release();

                                }
                            });

                        }
                    }

                    ((Home) getActivity()).scrollToPage(AppUtils.getRewardsPage());
                    getActivity().getWindow().getDecorView().setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
                }
            }
        });

        // Same date text that updateDateViews writes, set here once at creation.
        String dateString = AppUtils.getDateText(getActivity(), ActionCounter.getCounter());

        TextView newDateCurrent = (TextView) rootView.findViewById(R.id.current_date);
        TextView newDateCurrentList = (TextView) rootView.findViewById(R.id.current_date_list);

        newDateCurrentList.setText(dateString); //Current date for list
        newDateCurrent.setText(dateString);  //Current Date


        servingSizeCard = (CardView) rootView.findViewById(R.id.serving_size_card);
        servingSizeCard.setCardBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
        if (soundEnabled) {
            servingSizeCard.setSoundEffectsEnabled(true);
        }
        servingSizeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 1 opens for paid or unlocked users; free locked users get the page from
                // getServingPage.
                int page = 1;
                if (AppUtils.isFreeVersion() && !AppUtils.isUnlocked(getActivity())) {
                    page = AppUtils.getServingPage();
                }
                ((Home)getActivity()).scrollToPage(page);
            }
        });


        // Se asocia homeOverlay
        final LinearLayout homeOverlay = (LinearLayout) rootView.findViewById(R.id.home_overlay);
        homeOverlay.setSoundEffectsEnabled(soundEnabled);
        // Clicking or touching the overlay both hide it, clear its stored flag and open the
        // pending message dialog if there is one; the touch listener returns false so normal click
        // handling still runs.
        homeOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                homeOverlay.setVisibility(View.GONE);
                AppUtils.setOverlayEnabled(view.getContext(), false);

                // Se abre el Message Dialog
                if (AppUtils.hasPendingMessage(homeActivity)) {
                    AppUtils.showMessageDialog(homeActivity, 0);
                }
            }
        });

        homeOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                homeOverlay.setVisibility(View.GONE);
                AppUtils.setOverlayEnabled(view.getContext(), false);

                // Se abre el Message Dialog
                if (AppUtils.hasPendingMessage(homeActivity)) {
                    AppUtils.showMessageDialog(homeActivity, 0);
                }

                return false;

            }
        });


        progressPercentageView = (TextView) rootView.findViewById(R.id.progress_percentage);
        if (soundEnabled) {
            progressPercentageView.setSoundEffectsEnabled(true);
        }
        progressPercentageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeActivity.scrollToPage(Home.WEEKLY_CHART_PAGE);
            }
        });



        // The overlay starts visible only while its stored flag is set.
        if (AppUtils.isOverlayEnabled(getActivity())) {
            homeOverlay.setVisibility(View.VISIBLE);
        } else {
            homeOverlay.setVisibility(View.GONE);
            AppUtils.setOverlayEnabled(getActivity(), false);
        }


        statusTodayButton = (ImageButton) rootView.findViewById(R.id.status_today);
        // These scenery views are kept in fields because updateProgress and updateBackground
        // switch them by the background preference.
        cloud12View = (ImageView) rootView.findViewById(R.id.cloud_1_2);
        cloud3View = (ImageView) rootView.findViewById(R.id.cloud_3);
        cloud4View = (ImageView) rootView.findViewById(R.id.cloud_4);
        mountainView = (ImageView) rootView.findViewById(R.id.mountain);
        dailyGoalIcon = (RelativeLayout) rootView.findViewById(R.id.daily_goal_icon);
        starIcon = (LinearLayout) rootView.findViewById(R.id.star_icon);

        // Se cambia color de fondo de la página de inicio
        rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

        CardView mainCardView = (CardView) rootView.findViewById(R.id.main_card);
        mainCardView.setCardBackgroundColor(AppUtils.getBackgroundColor(getActivity()));

        CardView todayCardView = (CardView) rootView.findViewById(R.id.linear_today);
        todayCardView.setCardBackgroundColor(AppUtils.getBackgroundColor(getActivity()));

        rootView.findViewById(R.id.notification_card);

        // Click en fragment de home
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeActivity.selectPage(AppUtils.getHomeClickPage());
            }
        });

        TextView dailyGoalText = (TextView) rootView.findViewById(R.id.daily_goal_text);
        // Each label gets the theme text color from AppUtils once at creation; updateProgress
        // recolors only the progress measure.
        dailyGoalText.setTextColor(AppUtils.getTextColor(getActivity()));

        TextView currentDateText = (TextView) rootView.findViewById(R.id.current_date);
        currentDateText.setTextColor(AppUtils.getTextColor(getActivity()));

        TextView currentDateList = (TextView) rootView.findViewById(R.id.current_date_list);
        currentDateList.setTextColor(AppUtils.getTextColor(getActivity()));

        TextView servingSizeText = (TextView) rootView.findViewById(R.id.serving_size_drink_string);
        servingSizeText.setTextColor(AppUtils.getTextColor(getActivity()));

        TextView progressText = (TextView) rootView.findViewById(R.id.progress_percentage);
        progressText.setTextColor(AppUtils.getTextColor(getActivity()));

        TextView waterCounterText = (TextView) rootView.findViewById(R.id.water_counter);
        waterCounterText.setTextColor(AppUtils.getTextColor(getActivity()));

        TextView seventyText = (TextView) rootView.findViewById(R.id.seventy);
        seventyText.setTextColor(AppUtils.getTextColor(getActivity()));

        TextView servingSizeButton = (TextView) rootView.findViewById(R.id.serving_size_text);
        servingSizeButton.setTextColor(AppUtils.getTextColor(getActivity()));

        rewardProCard = (CardView) rootView.findViewById(R.id.reward_pro_card);

        rewardVideoButton = (Button) rootView.findViewById(R.id.rewardProVideo);
        rewardVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reward video button resumes rewarded content through AdManager.
                AdManager.onRewardedResume();
            }
        });


        freeForShareButton = (Button) rootView.findViewById(R.id.aqualertFreeForShare);
        // Sets the unlock-for-share, share and ad-free flags, then asks Home to restart so every
        // screen rebuilds with them.
        freeForShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Unlock all features (except rewards and main banner)
                AppUtils.unlockForShare(homeActivity);
                AppUtils.setShareUnlocked(homeActivity, true);
                AppUtils.setAdFreeUnlocked(homeActivity, true);

                homeActivity.restartHome();
            }
        });


        View followCardLinear = rootView.findViewById(R.id.follow_us_linear);
        followCardLinear.setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));

        TextView followText = (TextView) rootView.findViewById(R.id.follow_us_text);
        followText.setTextColor(AppUtils.getTextColor(getActivity()));

        View facebookButton = rootView.findViewById(R.id.facebook_button);
        // Each social button hands the host activity to its AppUtils opener.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openFacebook(homeActivity);
            }
        });

        View instagramButton = rootView.findViewById(R.id.instagram_button);
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openInstagram(homeActivity);
            }
        });

        View twitterButton = rootView.findViewById(R.id.twitter_button);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openTwitter(homeActivity);
            }
        });
        notificationSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_notification);
        notificationSwitch.setTextColor(AppUtils.getTextColor(getActivity()));
        // Starts from the stored reminder flag; updateNotificationText also resets it on every
        // list refresh, and the touch flag keeps that from counting as a user change.
        notificationSwitch.setChecked(AppUtils.isReminderEnabled(homeActivity));

        notificationSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switchTouched = true;
                return false;
            }
        });


        // On a user change, turning reminders on schedules them with no last-entry time and stores
        // the flag, while turning them off only clears the flag; the reminder text is redrawn
        // either way.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (switchTouched) {
                    switchTouched = false;
                    if (checked) { // true, on
                        // Set a recurring alarm for reminder to drink water
                        AppUtils.scheduleReminders(PreferenceManager.getDefaultSharedPreferences(homeActivity), homeActivity, null);
                        AppUtils.setReminderEnabled(homeActivity,true);

                    } else { // false, off
                        AppUtils.setReminderEnabled(homeActivity,false);
                    }

                    updateNotificationText();
                }
            }
        });

        leftButton = (ImageView) rootView.findViewById(R.id.left_button);
        if (soundEnabled) {
            leftButton.setSoundEffectsEnabled(true);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both arrows pass the current activity to the handlers, which use it as the
                // context for the ad counters.
                handleLeftAction(getActivity());
            }
        });

        rightButton = (ImageView) rootView.findViewById(R.id.right_button);
        if (soundEnabled) {
            rightButton.setSoundEffectsEnabled(true);
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRightAction(getActivity());
            }
        });


        subscribeButton = (ImageView) rootView.findViewById(R.id.subscribe_button);
        // Opens Home's subscription screen; the button is shown only in the free version.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Abrir activity de subscripción
                ((Home) getActivity()).openSubscriptionActivity();
            }
        });

        if (AppUtils.isFreeVersion()) {
            subscribeButton.setVisibility(View.VISIBLE);
        } else {
            subscribeButton.setVisibility(View.GONE);
        }


        // Same arrow rules as updateDateViews, applied once at creation.
        if (ActionCounter.getCounter() == 0) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }

        if (AppUtils.isInChallenge(getActivity())) {
            if (ActionCounter.getCounter() != 0) {
                leftButton.setVisibility(View.GONE);
            } else {
                leftButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (leftButton != null) {
                leftButton.setVisibility(View.VISIBLE);
            }
        }

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(getActivity());


        View shareButton = rootView.findViewById(R.id.share_button);
        // Logs a "Share" analytics event with action "ShareHome", writes a screenshot of the host
        // to the cache under a name made unique by System.nanoTime, and offers it through a send
        // chooser with the share text.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("Action", "ShareHome");
                analytics.logEvent("Share", bundle);

                Bitmap bm = AppUtils.takeScreenshot(homeActivity);

                File imagePath = new File(homeActivity.getCacheDir(), "images");
                File newFile;

                String filename = "Aqualert-Chart-" + System.nanoTime() + ".png";
                AppUtils.saveImageToCache(bm, filename, homeActivity);

                // The File is rebuilt as cacheDir/images/filename, which has to match where
                // saveImageToCache writes so the FileProvider URI points at the saved image.
                newFile = new File(imagePath, filename);

                AppUtils.isFreeVersion();
                // getUriForFile resolves the file through the app's FileProvider authority and
                // throws IllegalArgumentException when the path lies outside that provider's
                // configured roots.
                Uri contentUri = FileProvider.getUriForFile(homeActivity, "com.mirebex.waterapp.app.fileprovider", newFile);

                if (contentUri != null) {
                    String msg = getString(R.string.share_chart) + "\n" + Uri.parse("https://link.example/share");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the image through
                    // the content URI without file access of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.a_friend_of_you));
                    startActivity(Intent.createChooser(intent, "Share via"));
                }
            }
        });


        challengeRankingCard = (CardView) rootView.findViewById(R.id.challenge_ranking_card);
        challengeRankingCard.setCardBackgroundColor(AppUtils.getBackgroundColor(getActivity()));

        // Opens the ranking with the signed-in user's email, or an empty string when nobody is
        // signed in, plus the stored challenge id.
        challengeRankingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String userUid = "";

                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

                if (currentUser != null) {
                    userUid = currentUser.getEmail();
                }

                AppUtils.openRanking(getActivity(), userUid, AppUtils.getChallengeId(getActivity()));

            }
        });

        TextView challengeRankingTittle = (TextView) rootView.findViewById(R.id.challenge_ranking_text);
        challengeRankingTittle.setTextColor(AppUtils.getTextColor(getActivity()));


        // Filled by updateRankingVisibility, which first runs in onResume, after this view exists.
        myRankingText = (TextView) rootView.findViewById(R.id.challenge_ranking_my);
        myRankingText.setTextColor(AppUtils.getTextColor(getActivity()));

        return rootView;

    }

    /**
     * Redraws progress for the day the counter selects and pushes today's progress to home-screen
     * widgets. getProgress gives intake in ml at index 0, the goal at index 1 and the percentage
     * at index 2. currentIntake is updated here, and refreshTodayList, updateNotificationText and
     * addWater rely on it.
     */
    public void updateProgress() {

        TextView progressMeasure;
        TextView progressPercentage;
        TextView counter;
        double percentage; // Percentage of progress

        Object[] result = AppUtils.getProgress(getActivity(), ActionCounter.getCounter());

        //Current intake in milliliters
        Double intake = (Double) result[0]; // Obtener current intake de la base de datos
        percentage = (double) result[2]; // Se obtiene el porcentaje del consumido/meta

        //Calculate number of serving sizes to meet users intake
        Double waterGlasses;

        // Dailygoal es la meta de consumo diaria
        Double servingsToMeetIntake = (double) 0;

        //Calculate water left to quantity to meet goal
        if ((dailyGoal - intake) > 0) {
            // The remaining count divides the missing amount by one serving times its factor. Goal
            // 2000, intake 400, serving 250 and factor 1.0 give 6.4, shown as 7 after ceil; once
            // the goal is met the count stays 0 and the circle is hidden.
            Float servingFactor = AppUtils.getServingFactor(getActivity());
            servingsToMeetIntake = (double) (dailyGoal - intake) / (AppUtils.getServingSize(getActivity()) * servingFactor);
        }

        currentIntake = intake;

        progressMeasure = (TextView) rootView.findViewById(R.id.progress_measure);
        if (!AppUtils.usesDefaultColors(getActivity())) {
            progressMeasure.setTextColor(AppUtils.getTextColor(getActivity()));
        }

        progressPercentage = (TextView) rootView.findViewById(R.id.progress_percentage);
        counter = (TextView) rootView.findViewById(R.id.water_counter);
        waterCounterCircle = (RelativeLayout) rootView.findViewById(R.id.water_counter_circle);

        if (servingsToMeetIntake > 0) {
            counter.setVisibility(View.VISIBLE);
            waterGlasses = Math.ceil(servingsToMeetIntake);
            counter.setText(String.format(AppUtils.getLocale(getActivity()), "%d", waterGlasses.intValue()));
            waterCounterCircle.setVisibility(View.VISIBLE);
        } else {
            counter.setVisibility(View.INVISIBLE);
            waterCounterCircle.setVisibility(View.INVISIBLE);
        }

        // In ml the intake is shown in liters with two decimals, so 1250 becomes "1.25" with the
        // liter string; in ounces only the number is shown, with no unit string.
        if (waterUnit.equals("ml")) {
            progressMeasure.setText(String.format(AppUtils.getLocale(getActivity()), "%.2f", intake / 1000) + getResources().getString(R.string.l));
        } else {
            progressMeasure.setText(String.format(AppUtils.getLocale(getActivity()), "%.1f", AppUtils.mlToOz(intake)));
        }

        // The percentage is truncated, so 74.9 shows "74%", and it is formatted without the app
        // locale.
        progressPercentage.setText(String.format("%d", (int) percentage) + "%");

        //Background daily progress
        glassButton = (ImageButton) rootView.findViewById(R.id.glass_main);

        // Glass levels: exactly 0 is empty, below 50 is quarter, 50 to under 75 is half, 75 to
        // under 100 is three quarter, and 100 and above is full; 60 shows the half glass.
        if (percentage == 0) {
            glassButton.setBackgroundResource(R.drawable.meter_main_empty);
        } else if (percentage < 50) {
            glassButton.setBackgroundResource(R.drawable.meter_main_quarter);
        } else if (percentage < 75) {
            glassButton.setBackgroundResource(R.drawable.meter_main_half);
        } else if (percentage < 100) {
            glassButton.setBackgroundResource(R.drawable.meter_main_three_quarter);
        } else if (percentage >= 100) {
            glassButton.setBackgroundResource(R.drawable.meter_main_full);
        }

        // The background preference defaults to 2; backgrounds 2 and 5 skip the star and scenery
        // logic below.
        int background = preferences.getInt("background", 2);

        // With no intake the star and the date row are hidden; otherwise the date row shows, and
        // the star shows only for backgrounds other than 2 and 5.
        if (currentIntake == 0) {
            rootView.findViewById(R.id.star_icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.current_date_linear).setVisibility(View.GONE);
        } else {
            if (background != 2 && background != 5) {
                rootView.findViewById(R.id.star_icon).setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.current_date_linear).setVisibility(View.VISIBLE);
        }

        if (background != 2 && background != 5) {
            if (ActionCounter.getCounter() == 0) {
                // For backgrounds 1, 3, 4, 7, 8 and 9 on today, a status image replaces the third
                // cloud. Its set is 0 for 1 and 7, 1 for 3 and 8, and 2 for 4 and 9. Its level by
                // percentage is 0 for 0 or less, 1 under 50, 2 from 50 to under 100, and 3 from
                // 100.
                if (background == 1 || background == 3 || background == 4 || background == 7 || background == 8 || background == 9) {
                    int status = 0;

                    if (background == 3 || background == 8) {
                        status = 1;
                    } else if (background == 4 || background == 9) {
                        status = 2;
                    }

                    cloud3View.setVisibility(View.GONE);
                    statusTodayButton.setVisibility(View.VISIBLE);

                    if (percentage >= 100) {
                        statusTodayButton.setBackgroundResource(AppUtils.getStatusDrawable(status, 3));
                    } else if (percentage >= 50 && percentage < 100) {
                        statusTodayButton.setBackgroundResource(AppUtils.getStatusDrawable(status, 2));
                    } else {
                        if (percentage > 0) {
                            statusTodayButton.setBackgroundResource(AppUtils.getStatusDrawable(status, 1));
                        } else {
                            statusTodayButton.setBackgroundResource(AppUtils.getStatusDrawable(status, 0));
                        }
                    }

                } else {
                    statusTodayButton.setVisibility(View.GONE);
                }
            } else {
                // On other days the status image is hidden and the third cloud comes back, except
                // with background 0.
                if (background == 0) {
                    cloud3View.setVisibility(View.GONE);
                } else {
                    cloud3View.setVisibility(View.VISIBLE);
                }
                statusTodayButton.setVisibility(View.GONE);
            }
        }

        AppWidgetManager mgr = AppWidgetManager.getInstance(getActivity().getApplicationContext());

        // Widgets of three provider classes are refreshed, each only when at least one instance of
        // it is placed.
        ComponentName nm = new ComponentName(getActivity().getApplicationContext(), AqualertWidgetProvider.class);
        ComponentName nm2 = new ComponentName(getActivity().getApplicationContext(), AqualertWidgetShortProvider.class);
        ComponentName nm3 = new ComponentName(getActivity().getApplicationContext(), AqualertWidgetSmallProvider.class);

        int[] appWidgetIds = mgr.getAppWidgetIds(nm);
        int[] appWidgetIds2 = mgr.getAppWidgetIds(nm2);
        int[] appWidgetIds3 = mgr.getAppWidgetIds(nm3);

        // Los widgets siempre muestran el progreso del día actual
        double totalIntake = intake;
        double todayDailyGoal = dailyGoal;
        double totalPercentage = percentage;

        // Widgets always show day 0. When another day is shown, today's values are fetched
        // separately, and the goal from index 1 is used instead of dailyGoal.
        if (ActionCounter.getCounter() != 0) {
            Object[] resultToday = AppUtils.getProgress(getActivity(),0);
            totalIntake = (double) resultToday[0];
            todayDailyGoal = (double) resultToday[1];
            totalPercentage = (double) resultToday[2];
        }

        if (appWidgetIds.length > 0) {
            mgr.updateAppWidget(nm, AppUtils.buildWidgetViews(getActivity().getApplicationContext(), totalPercentage, totalIntake, todayDailyGoal, appWidgetIds, true));
        }

        if (appWidgetIds2.length > 0) {
            mgr.updateAppWidget(nm2, AppUtils.buildShortWidgetViews(getActivity().getApplicationContext(), totalIntake, appWidgetIds2, true));
        }

        if (appWidgetIds3.length > 0) {
            mgr.updateAppWidget(nm3, AppUtils.buildSmallWidgetViews(getActivity().getApplicationContext(), totalIntake, appWidgetIds3, true));
        }
    }

    /**
     * Recomputes the goal from profile data: weight, activity level, heat, age, sex and health
     * condition. It redraws goal and serving text in the current unit, stores the goal, and sets
     * dailyGoal in ml for the redraws that follow.
     */
    private void updateGoalText() {
        TextView seventy = (TextView) rootView.findViewById(R.id.seventy);
        TextView servingSizeDrinkString = (TextView) rootView.findViewById(R.id.serving_size_drink_string);
        Float servingSize = AppUtils.getServingSize(getActivity());
        SharedPreferences.Editor editor = preferences.edit();

        String servingQuality = "";

        if (AppUtils.isDrinkTypeShown(getActivity())) {
            servingQuality = " ("+AppUtils.getDrinkName(getActivity(), AppUtils.getDrinkType(getActivity()))+")";
        }

        // Weight in kg or stone is converted through AppUtils before the calculation; any other
        // weight unit is passed unchanged.
        Double weight = AppUtils.getWeight(getActivity()).doubleValue();

        String weightUnit = AppUtils.getWeightUnit(rootView.getContext());

        if (weightUnit.equals("kg")) {
            weight = AppUtils.convertKg(weight);
        } else if (weightUnit.equals("st")) {
            weight = AppUtils.convertStone(weight);
        }

        Double goal = AppUtils.calculateDailyGoal(
                weight,
                AppUtils.getActivityLevel(getActivity()),
                AppUtils.isHotDay(getActivity()),
                AppUtils.getAge(getActivity()),
                AppUtils.isMale(getActivity()),
                AppUtils.getHealthCondition(getActivity())
        );

        Log.d("MEDIDA", currentIntake+" - "+goal);

        // The calculated goal is taken as ounces: the ml branch converts it with ozToMl and shows
        // liters, and the oz branch shows its whole part.
        if (waterUnit.equals("ml")) {
            goal = AppUtils.ozToMl(goal);

            // Dailygoal es la meta de consumo diaria
            seventy.setText(String.format(AppUtils.getLocale(getActivity()), "%.2f", goal / 1000.0) + getResources().getString(R.string.l));

            servingSizeDrinkString.setText(String.format(AppUtils.getLocale(getActivity()), "%d", servingSize.intValue()) + getResources().getString(R.string.ml) + servingQuality);

        } else {
            seventy.setText(String.format(AppUtils.getLocale(getActivity()), "%d", goal.intValue()) + getResources().getString(R.string.oz));
            servingSizeDrinkString.setText(String.format(AppUtils.getLocale(getActivity()), "%.1f", AppUtils.mlToOz(servingSize)) + getResources().getString(R.string.oz) + servingQuality);
        }

        // Se guarda la meta calculada
        editor.putInt("water_intake", goal.intValue());

        editor.commit();
        // The progress and widgets drawn next use the goal just saved, kept in ml as addWater does.
        dailyGoal = waterUnit.equals("ml") ? goal.intValue() : AppUtils.ozToMl(goal.intValue());

    }

    /**
     * Adds one serving to the shown day and reacts to the new total. The entry is inserted first.
     * updateProgress then sets currentIntake from the database, the list is rebuilt, and the
     * challenge is synced with the new and old totals. Only after that is the goal reread and the
     * advice thresholds checked.
     */
    public void addWater() {

        Double currentIntakeOld = currentIntake;

        WaterDatabase database = new WaterDatabase(getActivity());

        Float servingSize = AppUtils.getServingSize(getActivity());
        Float sizeFactor = AppUtils.getServingFactor(getActivity());
        // The counted amount is the serving size times the drink factor, so 250 ml with factor 0.8
        // stores 200 as the quantity and 250 as the size.
        Float serving = servingSize*sizeFactor;

        Integer typeId = AppUtils.getDrinkType(getActivity());

        database.insertRegistry(
                serving,
                ActionCounter.getCounter(),
                servingSize,
                typeId
        );

        // Se guarda la información del último consumo del día.
        if (ActionCounter.getCounter() == 0) {
            // Reminders are rescheduled after a drink only when the entry is for today; null
            // passes no last-entry time.
            AppUtils.scheduleReminders(preferences, getActivity(), null);
        }

        updateProgress();

        refreshTodayList();

        if (AppUtils.isInChallenge(getActivity()) && !AppUtils.isChallengeFinished(getActivity())) {
            AppUtils.syncChallengeProgress(getActivity(), auth, currentIntake, currentIntakeOld);
        }

        if (waterUnit.equals("ml")) {
            // dailyGoal is reread in ml from the stored goal, converted from ounces when needed,
            // so the thresholds below use the saved value.
            dailyGoal = preferences.getInt("water_intake", 1706);
        } else {
            dailyGoal = AppUtils.ozToMl(preferences.getInt("water_intake", 58)*1.0);
        }


        int ringerMode = audioManager.getRingerMode(); // Modo de timbre: silencio (0), vibrar (1), normal (2)


        // The goal advice fires only on the add that crosses the goal. With goal 2000, 1900 before
        // and a 250 serving, the total is 2150, and 2150 minus 250 is under 2000. Otherwise, any
        // add that leaves the total at or above 175% of the goal, 3500 here, shows the alert.
        if ((currentIntake-serving) < dailyGoal && currentIntake >= dailyGoal) {

            String completionAdvice = "";

            //Completar el objetivo
            completionAdvice = AppUtils.getAdvice(getActivity(), "end");
            AppUtils.showAdvice(getActivity(), completionAdvice, "congratulation", ringerMode);

        } else if (currentIntake >= (dailyGoal*1.75)) {
            // Si se consume más del 175% del objetivo

            String alarmAdvice = "";

            alarmAdvice = AppUtils.getAdvice(getActivity(), "alert");
            AppUtils.showAdvice(getActivity(), alarmAdvice, "alert", ringerMode);
        }

        // Same ad test as date navigation, with its own "ad_counter"; the preload check can
        // request an interstitial before the show check decides whether to show one.
        if (AppUtils.isFreeVersion() && !AppUtils.isPremium(getActivity()) && (!AppUtils.isUnlocked(getActivity()) || AppUtils.isUnlocked(getActivity()) && !AppUtils.isAdFreeUnlock(getActivity()))) {

            // Ad counter
            AppUtils.incrementCounter(getActivity(), "ad_counter");
            if (AppUtils.shouldPreloadAd(getActivity(), "ad_counter")) {
                // Precarga req ad
                AdManager.loadInterstitial();
            }

            if (AppUtils.shouldShowAd(getActivity(), "ad_counter", "ad_first_time")) {
                ActionCounter.setEnabled(false);
                AdManager.showInterstitial();
            }
        }


    }

    /**
     * Shows the reward card when the reward is unclaimed and the offer is active. It does nothing
     * before the card exists or with a null context, and it ignores any exception.
     */
    public void updateRewardCardFor(final Context context) {
        if (rewardProCard == null) {
            return;
        }

        if (context == null) {
            return;
        }

        try {
            if (!AppUtils.isRewardClaimed(context) && AppUtils.isRewardOfferActive(context)) {
                rewardProCard.setVisibility(View.VISIBLE);
            } else {
                rewardProCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Deletes one entry by id, then follows addWater's pattern: ad counting on "ad_counter_sub", a
     * sound, a progress and list refresh, and a challenge sync. When today's last entry was
     * removed, reminders are rescheduled from the entry that now comes first.
     */
    public void removeWater(final Integer todayId) {

        Boolean lastEntry = false;

        //Verify if is last entry
        if (ActionCounter.getCounter() == 0 && todayItems.size() > 0 &&  todayItems.get(0).id == todayId) {
            lastEntry = true;
        }

        Double currentIntakeOld = currentIntake;

        WaterDatabase database = new WaterDatabase(getActivity());

        database.getQuantityById(todayId);

        database.deleteRegistryEntry(todayId);


        if (AppUtils.isFreeVersion() && !AppUtils.isPremium(getActivity()) && (!AppUtils.isUnlocked(getActivity()) || AppUtils.isUnlocked(getActivity()) && !AppUtils.isAdFreeUnlock(getActivity()))) {

            // Ad counter
            AppUtils.incrementCounter(getActivity(), "ad_counter_sub");

            // Show ad if user remove entry in drink
            if (AppUtils.shouldShowAd(getActivity(), "ad_counter_sub", "ad_first_time")) {
                ActionCounter.setEnabled(false);
                AdManager.showInterstitial();
            }
        }

        if (soundEnabled && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.button);
            if (player != null) {
                player.start();  // no need to call prepare(); create() does that for you.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        if (player != null)
                            player.release();

                    }
                });

            }
        }

        updateProgress();

        refreshTodayList();

        if (AppUtils.isInChallenge(getActivity()) && !AppUtils.isChallengeFinished(getActivity())) {
            AppUtils.syncChallengeProgress(getActivity(), auth, currentIntake, currentIntakeOld);
        }


        if (AppUtils.isReminderEnabled(getActivity())) {

            // After the refresh, todayItems.get(0) is the entry now first in the list; nothing is
            // rescheduled when the day has no entries left.
            if (lastEntry && todayItems.size() > 0) {

                // The interval preference is a string of milliseconds, default "3600000", which is
                // one hour.
                int noticicationInterval = Integer.parseInt(preferences.getString("interval", "3600000"));
                Calendar calendar = Calendar.getInstance();
                Calendar calendarLastEntry = Calendar.getInstance();
                // The item's time text has to begin with a two-digit hour and minute at positions
                // 0–1 and 3–4, as in "14:30"; any other text makes parseInt throw.
                calendarLastEntry.set(Calendar.HOUR_OF_DAY, Integer.parseInt(todayItems.get(0).time.substring(0, 2)));
                calendarLastEntry.set(Calendar.MINUTE, Integer.parseInt(todayItems.get(0).time.substring(3, 5)));

                // Reminders are rescheduled only while that entry plus the interval is still
                // ahead. An entry at 14:30 with one hour gives 15:30: at 15:00 the reminder is
                // scheduled from "14:30", and at 16:00 nothing changes.
                calendarLastEntry.add(Calendar.MILLISECOND, noticicationInterval);
                if (calendarLastEntry.getTimeInMillis() > calendar.getTimeInMillis()) {
                    AppUtils.scheduleReminders(preferences, getActivity(), todayItems.get(0).time);
                    updateNotificationText();
                }

            }

        } else {
            // Recordatorio de ingesta de agua
            TextView textNotification = rootView.findViewById(R.id.notification);
            // With reminders off, the text falls back to the plain notification string.
            textNotification.setText(getString(R.string.notification));
        }

    }

    /**
     * Shows the reminder card only for today. With reminders on and the goal not yet met, it
     * appends a window five minutes either side of the next reminder, so a reminder at 16:00 shows
     * "[15:55 - 16:05]".
     */
    public void updateNotificationText() {

        if (ActionCounter.getCounter() == 0) {

            rootView.findViewById(R.id.notification_card).setVisibility(View.VISIBLE);
            // Resyncs the switch with the stored flag; its change listener ignores this because no
            // touch set switchTouched.
            notificationSwitch.setChecked(AppUtils.isReminderEnabled(getActivity()));

            String notificationDisplay = getString(R.string.notification);

            if (AppUtils.isReminderEnabled(getActivity())) {

                // Si aún no se alcanza la meta, se muestra la ventana del próximo recordatorio
                if (currentIntake < dailyGoal) {
                    // The HH:mm format uses the device's default locale and time zone.
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");

                    Calendar today = Calendar.getInstance();
                    today.setTimeInMillis(AppUtils.getNextReminderTime(getActivity()));

                    today.add(Calendar.MINUTE, 5);
                    String postDate = format.format(today.getTime());

                    // The calendar is reset to the reminder time before subtracting, because the
                    // addition above changed it.
                    today.setTimeInMillis(AppUtils.getNextReminderTime(getActivity()));
                    today.add(Calendar.MINUTE, -5);
                    String previousDate = format.format(today.getTime());
                    notificationDisplay = notificationDisplay + " [" + previousDate + " - " + postDate + "]";
                }

                notificationText.setText(notificationDisplay);

            } else {
                notificationText.setText(notificationDisplay);
            }
        } else {
            rootView.findViewById(R.id.notification_card).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the unit handler never calls into an activity that has gone.
        listener = null;
    }

    @Override
    public void onResume() {
        // Refreshes everything that may have changed while the fragment was hidden, then decides
        // the share-unlock button. It is hidden when the reward is claimed, the app is unlocked or
        // the offer is inactive; otherwise the free version shows it together with the reward
        // card, overriding updateRewardCardVisibility.
        super.onResume();
        updateRankingVisibility();
        updateDateViews();
        refreshTodayList();

        updateServingText();

        updateRewardCardVisibility();

        updateBackground();

        // The early return leaves the reward card as updateRewardCardVisibility set it.
        if (AppUtils.isRewardClaimed(getActivity()) || AppUtils.isUnlocked(getActivity()) || !AppUtils.isRewardOfferActive(getActivity())) {
            freeForShareButton.setVisibility(View.GONE);
           return;
        }

        if (AppUtils.isFreeVersion()) {
            rewardProCard.setVisibility(View.VISIBLE);
            freeForShareButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the card when a rewarded video is available or the reward is unclaimed. A null card or
     * context leaves it unchanged, and any exception is ignored.
     */
    public void updateRewardCard(boolean hasRewardVideo, Context context) {

        try {
            if (rewardProCard == null || context == null) {
                return;
            }

            if (hasRewardVideo || !AppUtils.isRewardClaimed(context)) {
                rewardProCard.setVisibility(View.VISIBLE);
            } else {
                rewardProCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hides the reward card in a challenge, in the paid version, when unlocked, when the offer is
     * inactive or when the card is disabled; it shows only when none of these hold.
     */
    private void updateRewardCardVisibility() {
           if (AppUtils.isInChallenge(getActivity()) || !AppUtils.isFreeVersion() || AppUtils.isUnlocked(getActivity()) || !AppUtils.isRewardOfferActive(getActivity()) || !AppUtils.isRewardCardEnabled(getActivity())) {
               rewardProCard.setVisibility(View.GONE);
           } else {
               rewardProCard.setVisibility(View.VISIBLE);
           }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // View references are dropped along with the view. rootView, todayItems and the arrows
        // stay null until onCreateView runs again, so no view-updating method may be called in
        // between. The top banner for pageMode is cleared through AdManager.
        super.onDestroyView();
        rootView = null;
        glassButton = null;
        waterCounterCircle = null;
        currentBottleView = null;
        addWaterButton = null;
        servingSizeCard = null;
        todayAdapter = null;
        todayList = null;
        todayItems = null;
        progressPercentageView = null;

        rightButton = null;
        leftButton = null;
        subscribeButton = null;
        AdManager.clearTopBanner(pageMode);
    }


    /**
     * Switches the scenery for the background preference. Backgrounds 0 and 6 show every scenery
     * view. Backgrounds 1, 3, 4, 7, 8 and 9 show the status image on today, with the same set and
     * level rules as updateProgress. Any other value hides everything.
     */
    public void updateBackground() {

        int background = preferences.getInt("background", 2);
        if (background == 0 || background == 6) {
            statusTodayButton.setVisibility(View.GONE);
            cloud12View.setVisibility(View.VISIBLE);
            cloud3View.setVisibility(View.VISIBLE);
            cloud4View.setVisibility(View.VISIBLE);
            mountainView.setVisibility(View.VISIBLE);
            dailyGoalIcon.setVisibility(View.VISIBLE);
            // The star shows only once the day has intake, judged by currentIntake from the last
            // updateProgress.
            if (currentIntake == 0) {
                starIcon.setVisibility(View.GONE);
            } else {
                starIcon.setVisibility(View.VISIBLE);
            }
        } else if (background == 1 || background == 3 || background == 4 || background == 7 || background == 8 || background == 9) {
            // The percentage is read fresh for the shown day instead of being taken from the last
            // updateProgress.
            double percentage = (double) AppUtils.getProgress(getActivity(), ActionCounter.getCounter())[2];
            int status = 0;
            if (background == 3 || background == 8) {
                status = 1;
            } else if (background == 4 || background == 9) {
                status = 2;
            }

            if (percentage >= 100) {
                statusTodayButton.setBackgroundResource(AppUtils.getStatusDrawable(status, 3));
            } else if (percentage >= 50 && percentage < 100) {
                statusTodayButton.setBackgroundResource(AppUtils.getStatusDrawable(status, 2));
            } else {
                if (percentage > 0) {
                    statusTodayButton.setBackgroundResource(AppUtils.getStatusDrawable(status, 1));
                } else {
                    statusTodayButton.setBackgroundResource(AppUtils.getStatusDrawable(status, 0));
                }
            }

            if (ActionCounter.getCounter() == 0) {
                statusTodayButton.setVisibility(View.VISIBLE);
                cloud3View.setVisibility(View.GONE);
            } else {
                statusTodayButton.setVisibility(View.GONE);
                cloud12View.setVisibility(View.VISIBLE);
            }
            cloud12View.setVisibility(View.VISIBLE);
            cloud4View.setVisibility(View.VISIBLE);
            mountainView.setVisibility(View.VISIBLE);
            dailyGoalIcon.setVisibility(View.VISIBLE);

            if (currentIntake == 0) {
                starIcon.setVisibility(View.GONE);
            } else {
                starIcon.setVisibility(View.VISIBLE);
            }


        } else {
            statusTodayButton.setVisibility(View.GONE);
            cloud12View.setVisibility(View.GONE);
            cloud3View.setVisibility(View.GONE);
            cloud4View.setVisibility(View.GONE);
            mountainView.setVisibility(View.GONE);
            dailyGoalIcon.setVisibility(View.GONE);
            starIcon.setVisibility(View.GONE);
        }


    }


    /**
     * Esta interfaz debe ser implementada por la actividad contenedora (Home)
     * de este fragmento para permitir una interacción comunicación entre este fragment y la actividad contenedora
      */
    public interface OnFragmentInteractionListener {
        /**
         * Called when a setting is changed (for example ml oz)
         */
        void onSettingChanged(String setting, Object value);
    }

}
