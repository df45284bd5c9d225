/*
 * Shows the selectable serving sizes in a grid and lets the user add a custom one through a
 * dialog. Tapping a cell passes that item's size, image, water percentage and drink type to
 * AppUtils setters, asks the host to refresh through OnFragmentInteractionListener, and switches
 * the Home activity to page 0. The dialog reads an amount in the unit saved in preferences and
 * converts ounces to millilitres. It then stores the same four values, inserts a row into the
 * serving_size table and rebuilds the grid. The host must implement the listener interface, which
 * onAttach checks, and the grid tap also casts it to Home.
 */
package com.mirebex.waterapp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirebex.waterapp.app.data.DatabaseHelper;
import com.mirebex.waterapp.app.util.AdManager;
import com.mirebex.waterapp.app.util.IconSpinnerAdapter;
import com.mirebex.waterapp.app.util.ScreenState;
import com.mirebex.waterapp.app.util.ServingSizeGridAdapter;

public class ServingSize extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so both click handlers check it for null before
     * asking the host to refresh.
     */
    OnFragmentInteractionListener listener;
    private int columns = 2;
    GridView gridView;
    /**
     * Shared by the grid click handler and the custom-size dialog. The click handler indexes it by
     * grid position, so the dialog replaces it whenever it installs a new adapter, keeping
     * positions matched to the cells shown.
     */
    com.mirebex.waterapp.app.data.ServingSizeItem[] servingSizes;
    private View rootView = null;
    /**
     * Key passed to onRefreshRequested after every change of the current serving size, from both
     * the grid tap and the dialog.
     */
    static String refreshHomeKey="REFRESH_HOME";
    private FirebaseAnalytics analytics;
    public ServingSize() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is rethrown with a message naming the activity, so a host without the
        // interface fails at attach time rather than on the first tap.
        try {
            listener = (OnFragmentInteractionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Creates the fragment with an empty argument bundle; this class reads no arguments.
     */
    public static ServingSize newInstance() {
        ServingSize fragment = new ServingSize();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Builds the grid, wires the tap and add handlers, and applies the saved language. The
     * analytics field is set here, and the lifecycle runs this before onStart uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         analytics= FirebaseAnalytics.getInstance(getActivity());
        rootView = inflater.inflate(R.layout.fragment_serving, container,
                false);

        gridView = (GridView) rootView.findViewById(R.id.gridview);

        // Loaded on each view creation, so returning to the fragment rebuilds the grid from the
        // current list.
        servingSizes = AppUtils.getServingSizes(getActivity());

        gridView.setBackgroundColor(getResources().getColor(R.color.white));
        gridView.setAdapter(new ServingSizeGridAdapter(getActivity(), servingSizes));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Four values of the tapped item are stored in turn; the percentage is narrowed
                // from Double to Float on the way.
                Float serving_size=servingSizes[position].value.floatValue();
                Context context = view.getContext();
                AppUtils.setServingSize(context, serving_size);
                int image = servingSizes[position].image;
                AppUtils.setServingSizeImage(context, image);
                Double percentage = servingSizes[position].percentage;
                AppUtils.setServingSizePercentage(context, Float.valueOf(percentage.floatValue()));
                int drink_type = servingSizes[position].drinkType;
                AppUtils.setDrinkType(context, drink_type);
                // The host is told to refresh, then the cast to Home shows page 0; a host that is
                // not Home throws ClassCastException at that cast.
                if(listener!=null) listener.onRefreshRequested(refreshHomeKey);
                ((Home)getActivity()).showPage(0);

            }
        });

        FloatingActionButton button = (FloatingActionButton) rootView
                .findViewById(R.id.addCustomServingSize);

        button.setOnClickListener(new FloatingActionButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is raised on every tap of the add button, before shouldShowAd checks
                // it together with the first-time key.
                AppUtils.incrementCounter(getActivity(),"ad_counter_custom_ss");
                if (AppUtils.shouldShowAd(getActivity(), "ad_counter_custom_ss","ad_first_time_ss"))
                {
                    AdManager.showAd();
                }

                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View customView = li.inflate(R.layout.custom_serving_size, null);

                Resources res1 = getResources();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The saved language is applied again before the dialog is built, defaulting to
                // "en_EN" when none is stored.
                String language = prefs.getString("language", "en_EN");
                AppUtils.setLanguage(getActivity(), language);
                String unit_water = prefs.getString("water_unit", "ml");

                final EditText input = (EditText) customView
                        .findViewById(R.id.custom_serving_size);
                // Ounces accept decimals while millilitres accept whole numbers only. This matches
                // the Use handler, which parses a Double for "oz" and an Integer otherwise.
                if(unit_water.equals("oz")) input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                else input.setInputType(InputType.TYPE_CLASS_NUMBER);

                TextView unit_text = (TextView) customView
                        .findViewById(R.id.custom_serving_size_water_unit_text);
                // This label carries the unit into the Use handler, which reads it back from here
                // instead of from preferences.
                unit_text.setText(unit_water);

                final Spinner Spinner_icons = (Spinner) customView.findViewById(R.id.spinner_icons);
                // The selected spinner position is later stored as the image value of a custom
                // size.
                Spinner_icons.setAdapter(new IconSpinnerAdapter(getActivity(), AppUtils.getServingSizeIcons()));

               final TextView waterPercentageText= (TextView) customView.findViewById(R.id.water_percentage_text);
                final Spinner Spinner_drink_types = (Spinner) customView.findViewById(R.id.drink_types);
                final TextView waterPercentage= (TextView) customView.findViewById(R.id.water_percentage);
                Spinner_drink_types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Drink types 3 to 5 show the water percentage field with a preset value
                                    switch(Spinner_drink_types.getSelectedItemPosition()){
                                        // Positions 0 to 2 hide the field, so the Use handler
                                        // skips parsing it and keeps a percentage of 1.
                                        case 0:
                                                waterPercentageText.setVisibility(View.GONE);
                                                waterPercentage.setVisibility(View.GONE);
                                            break;
                                        case 1:
                                            waterPercentageText.setVisibility(View.GONE);
                                            waterPercentage.setVisibility(View.GONE);
                                            break;
                                        case 2:
                                            waterPercentageText.setVisibility(View.GONE);
                                            waterPercentage.setVisibility(View.GONE);
                                            break;
                                        case 3:
                                            waterPercentageText.setVisibility(View.VISIBLE);
                                            waterPercentage.setVisibility(View.VISIBLE);
                                            // Presets are whole percentages that the Use handler
                                            // turns into fractions.
                                            waterPercentage.setText("88");
                                            break;
                                        case 4:
                                            waterPercentageText.setVisibility(View.VISIBLE);
                                            waterPercentage.setVisibility(View.VISIBLE);
                                            waterPercentage.setText("70");
                                            break;
                                        case 5:
                                            waterPercentageText.setVisibility(View.VISIBLE);
                                            waterPercentage.setVisibility(View.VISIBLE);
                                            waterPercentage.setText("90");
                                            break;
                                    }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(res1
                        .getString(R.string.input_serving_size));
                builder.setView(customView);
                // Not cancelable, so the dialog closes only through one of its two buttons.
                builder.setCancelable(false);
                // The positive button carries the Cancel label and does nothing beyond the
                // dialog's own dismissal; the Use action sits on the negative button.
                builder.setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        });
                builder.setNegativeButton(R.string.use,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                // The unit comes from the dialog label set when the dialog was
                                // built.
                                TextView unit_text = (TextView) customView.findViewById(R.id.custom_serving_size_water_unit_text);
                                String chosen_unit=unit_text.getText().toString();

                                try {
                                    Float serving_size_value = Float.valueOf(0);
                                 // With "oz" the text is parsed as a double and converted by
                                 // AppUtils.ozToMl; otherwise "250" becomes 250.0. Empty text
                                 // makes either parse throw NumberFormatException.
                                 if(chosen_unit.equals("oz")) serving_size_value = AppUtils.ozToMl(Double.valueOf(Double.parseDouble(input.getText().toString()))).floatValue();
                                 else serving_size_value = Integer.valueOf(Integer.parseInt(input.getText().toString())).floatValue();

                                    // Zero is turned into the same NumberFormatException as bad
                                    // text. The catch below only logs it, so nothing is stored or
                                    // inserted, yet the dialog still closes.
                                    if(serving_size_value==0) throw new NumberFormatException();
                                    Double percentageNumber=Double.valueOf(1);
                                    try {
                                         // A hidden, empty or unparsable field falls back to 1,
                                         // meaning the whole serving counts. For example, a preset
                                         // "88" becomes 0.88 below, but a typed "1" or "0.5" is
                                         // kept as it is.
                                         if (waterPercentage.getVisibility() == View.VISIBLE)
                                             percentageNumber = Double.parseDouble(waterPercentage.getText().toString());
                                    } catch (NumberFormatException e) {
                                        percentageNumber = Double.valueOf(1);
                                    }
                                    // Values above 1 are whole percentages; store them as a fraction
                                    if(percentageNumber>1) percentageNumber=percentageNumber/100;
                                    // The drink type saved is the spinner position, the same index
                                    // the visibility switch above uses.
                                    Integer drink_type = Spinner_drink_types.getSelectedItemPosition();

                                    AppUtils.setServingSize(getActivity(), serving_size_value);
                                    AppUtils.setServingSizeImage(getActivity(),
                                            Spinner_icons.getSelectedItemPosition());
                                    AppUtils.setServingSizePercentage(getActivity(), percentageNumber.floatValue());
                                    AppUtils.setDrinkType(getActivity(), drink_type.intValue());
                                    // Each Use opens a helper and writes one row with the same
                                    // values just passed to AppUtils. It closes the database
                                    // before the list is reloaded.
                                    DatabaseHelper db=new DatabaseHelper(getActivity());
                                    int image = Spinner_icons.getSelectedItemPosition();
                                    ContentValues values = new ContentValues();
                                    values.put("serving_size_value", serving_size_value);
                                    values.put("image", Integer.valueOf(image));
                                    values.put("drink_type", Integer.valueOf(drink_type.intValue()));
                                    values.put("percentage", percentageNumber);
                                    SQLiteDatabase writableDatabase = db.getWritableDatabase();
                                    writableDatabase.insert("serving_size", null, values);
                                    writableDatabase.close();
                                    // Reassigning the field keeps the grid click handler indexing
                                    // the same list the new adapter shows.
                                    servingSizes = AppUtils.getServingSizes(getActivity());
                                    ServingSizeGridAdapter gridAdapter=new ServingSizeGridAdapter(getActivity(),
                                            servingSizes);
                                    gridAdapter.notifyDataSetChanged();
                                    gridView.setAdapter(gridAdapter);
                                    // The host is asked to refresh after the new size is stored,
                                    // as after a grid tap.
                                    if(listener!=null) listener.onRefreshRequested(refreshHomeKey);
                                } catch (NumberFormatException e) {
                                    // Invalid or zero input ends here with a debug log only; the
                                    // user sees no message.
                                    Log.d("VALUED", String.valueOf(e.getMessage()));

                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

        });


        // Reads the saved language (default "en_EN") and applies it through AppUtils each time the
        // view is created.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean app_sound = prefs.getBoolean("app_sound", true);
        String language = prefs.getString("language", "en_EN");
        AppUtils.setLanguage(getActivity(), language);

        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        return rootView;

    }

    /**
     * Implemented by the host activity. The key tells it what to refresh; this class always passes
     * refreshHomeKey.
     */
    public interface OnFragmentInteractionListener {
        public void onRefreshRequested(String refreshWhatKey);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so handlers running after detachment skip the refresh call.
        listener = null;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Marks the screen as active through ScreenState each time the fragment resumes.
        ScreenState.setActive(true);
    }
    @Override
    public void onStart() {
        super.onStart();

        Bundle bundle1 = new Bundle();
        bundle1.putString("ScreenName", "ServingSize");

        // Logs an OnPageSelected event with ScreenName "ServingSize" each time the fragment
        // starts.
        analytics.logEvent("OnPageSelected", bundle1);
    }
    @Override
    public void onStop() {
        super.onStop();
    }

}
