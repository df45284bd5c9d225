/*
 * Edits the hydration settings behind a weight preference: body weight and its unit, gender
 * extras, activity, hot day, water unit and daily intake. onBindDialogView loads the saved values
 * from AppUtils.getSettings into the widgets and wires listeners that recompute the goal text as
 * inputs change; onDialogClosed saves on confirm, refreshes the home-screen widget, applies
 * first-run ounce defaults and notifies Home. A static flag limits newInstance to one open dialog.
 * Turning on the fit option locks the manual inputs and hands control to GoogleFitCheckListener
 * and the listeners it creates.
 */
package app.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirebex.waterapp.app.AqualertWidgetProvider;
import com.mirebex.waterapp.app.Home;
import com.mirebex.waterapp.app.AppUtils;
import com.mirebex.waterapp.app.R;
import com.mirebex.waterapp.app.preferences.WeightPreference;

import java.util.ArrayList;
import java.util.List;

public class WeightDialog extends PreferenceDialogFragmentCompat {

    /**
     * Static, so it is shared by all instances. It is set in newInstance and cleared in onDialogClosed, which
     * allows one open dialog at a time.
     */
    private static boolean dialogShowing;
    /**
     * Root view from onBindDialogView; onDialogClosed and ensureGoogleFitChecked read widgets from
     * it, so they must run after binding.
     */
    private View dialogView;
    /**
     * Handed to Home.onWelcomeDone when the dialog closes, then reset to false; set from outside
     * through setRefreshPending.
     */
    private boolean refreshPending = false;

    /**
     * Package-visible so ConnectClickListener can log through it; assigned in onBindDialogView, so
     * it is null before binding.
     */
    FirebaseAnalytics analytics;

    private WeightPreference getWeightPreference() {
        // The cast fails if the preference for this dialog's key is not a WeightPreference.
        return (WeightPreference) getPreference();
    }

    public static WeightDialog newInstance(final String key) {

        // Returns null while another instance is flagged open, so callers must check the result
        // before showing it.
        if(dialogShowing) {
            return null;
        }

        dialogShowing = true;

        final WeightDialog dialog = new WeightDialog();

        final Bundle b = new Bundle(1);
        // Stored under "key", the argument PreferenceDialogFragmentCompat reads to find its
        // preference.
        b.putString("key", key);
        dialog.setArguments(b);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onBindDialogView(final View view) {

        dialogView = view;

        System.out.println("WeightDialog onBindDialogView " + view.toString() + " " + view.findViewById(R.id.weight_number).toString());

        analytics = FirebaseAnalytics.getInstance(getContext());

        final Spinner spinner = (Spinner) dialogView.findViewById(R.id.weight_number);
        final AppUtils appPrefs = new AppUtils();
        // The hosting context must be Home; the cast fails otherwise.
        final Home home = (Home) getContext();
        final SharedPreferences sharedPref =  androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());

        CheckBox googleFitBox = dialogView.findViewById(R.id.googleFitActivate);
        Boolean isGoogleFitActive = false;
        // When fit is unavailable the box is hidden and the stored setting forced off, so
        // isGoogleFitActive stays false and the inputs below stay open.
        if(AppUtils.isGoogleFitUnavailable()) {
            googleFitBox.setVisibility(View.GONE);
            AppUtils.setFitEnabled(dialogView.getContext(), isGoogleFitActive);
        } else {
            googleFitBox.setVisibility(View.VISIBLE);
            isGoogleFitActive = AppUtils.isFitEnabled(dialogView.getContext());
            // Set before the check listener is attached near the end of this method, so restoring
            // the saved state opens no prompt.
            googleFitBox.setChecked(isGoogleFitActive);
        }

        final Spinner activity_spinner = (Spinner) dialogView.findViewById(R.id.activity_spinner);
        final Spinner water_unit_spinner = (Spinner) dialogView.findViewById(R.id.water_unit_spinner);
        final Spinner weight_type_spinner = (Spinner) dialogView.findViewById(R.id.weight_type_spinner);

        final String[] weightUnits = getContext().getResources().getStringArray(R.array.weight_units);
        final ArrayAdapter<String> unitAdapter =
                new ArrayAdapter<String>(dialogView.getContext(), android.R.layout.simple_spinner_item, weightUnits);

        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        weight_type_spinner.setAdapter(unitAdapter);

        // Read by position below: 0 weight, 1 weight unit, 2 activity position, 3 water unit, 4
        // intake, 5 a flag that hides the pregnancy boxes and picks gender 0, 6 pregnancy, 7
        // breastfeeding, 8 hot day.
        final Object[] selected_values = appPrefs.getSettings(dialogView.getContext());
        int selected_spinner_id;
        // Maps "lb" to 1, "st" to 2 and anything else to 0; this order must match
        // R.array.weight_units and the position checks in the unit listener and in
        // FitDialogDismissListener.
        if(selected_values[1].equals("lb")) {
            selected_spinner_id = 1;
        } else if(selected_values[1].equals("st")) {
            selected_spinner_id = 2;
        } else {
            selected_spinner_id = 0;
        }
        weight_type_spinner.setSelection(selected_spinner_id, true);

        float startValue;
        float endValue;

        List<String> spinnerArray = new ArrayList<>();

        // Get available weight ranges
        if(selected_values[1].equals("lb")) {
            startValue = 40f;
            endValue = 400;
        } else if(selected_values[1].equals("st")) {
            startValue = 5f;
            endValue = 30;
        } else {
            startValue = 20f;
            endValue = 250f;
        }

        // Create possible selections
        if(selected_values[1].equals("st")) {
            // Stones step by 0.1 from 5 and are written with one decimal in the dialog's locale,
            // so every lookup must format the same way.
            for(float value = startValue; value <= endValue; value += 0.1) {
                spinnerArray.add(String.format(AppUtils.getLocale(dialogView.getContext()), "%.1f", value * 1.0));
            }
        } else {
            // Whole numbers otherwise, e.g. lb gives 40, 41 and on to 400, which is 361 entries.
            for(float value = startValue; value <= endValue; value += 1) {
                spinnerArray.add(String.format(AppUtils.getLocale(dialogView.getContext()), "%d", (int)value));
            }
        }

        final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(dialogView.getContext(), android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Parsed from the string form, so any numeric type getSettings stores works.
        Double weight = Double.valueOf("" + selected_values[0]);
        int position;

        // Get the index for chosen weight from dropdown
        if(selected_values[1].equals("st")) {
            // Lookup text must equal an entry exactly: 11.04 st becomes "11.0", and 72.6 kg
            // becomes "72" because intValue truncates.
            position = adapter.getPosition(String.format(AppUtils.getLocale(dialogView.getContext()), "%.1f", weight));
        } else {
            position = adapter.getPosition(String.format(AppUtils.getLocale(dialogView.getContext()), "%d", weight.intValue()));
        }
        spinner.setSelection(position, true);

        // Index 2 is used as the spinner position as is.
        activity_spinner.setSelection((Integer) selected_values[2], true);

        final CheckBox pregnancyBox = (CheckBox) dialogView.findViewById(R.id.activity_pregnancy);
        // A true flag at index 5 hides both boxes here and selects gender 0 below.
        pregnancyBox.setVisibility((Boolean) selected_values[5] ? View.GONE : View.VISIBLE);
        pregnancyBox.setChecked((Boolean) selected_values[6]);
        pregnancyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appPrefs.updateGoalText(dialogView);
            }
        });

        final CheckBox breastfeedingBox = (CheckBox) dialogView.findViewById(R.id.activity_breastfeeding);
        breastfeedingBox.setVisibility((Boolean) selected_values[5] ? View.GONE : View.VISIBLE);
        breastfeedingBox.setChecked((Boolean) selected_values[7]);
        breastfeedingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appPrefs.updateGoalText(dialogView);
            }
        });

        Spinner genderSpinner = (Spinner) dialogView.findViewById(R.id.gender_spinner);
        if ((Boolean) selected_values[5]) {
            genderSpinner.setSelection(0, true);
        } else {
            genderSpinner.setSelection(1, true);
        }
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 1 shows and enables the pregnancy and breastfeeding boxes, any other hides
            // and disables them; either way both are unchecked and the goal recomputed.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    pregnancyBox.setVisibility(View.VISIBLE);
                    breastfeedingBox.setVisibility(View.VISIBLE);
                } else {
                    pregnancyBox.setVisibility(View.GONE);
                    breastfeedingBox.setVisibility(View.GONE);
                }
                pregnancyBox.setEnabled(position == 1);
                pregnancyBox.setChecked(false);
                breastfeedingBox.setEnabled(position == 1);
                breastfeedingBox.setChecked(false);
                appPrefs.updateGoalText(dialogView);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final CheckBox dayBox = (CheckBox) dialogView.findViewById(R.id.hot_day);
        dayBox.setChecked((Boolean) selected_values[8]);
        dayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appPrefs.updateGoalText(dialogView);
            }
        });

        int waterUnitIdx;
        // Position 1 means "oz". onDialogClosed tests the selected position against
        // R.array.water_units_values, so that array must keep the same order.
        if(selected_values[3].equals("oz")) {
            waterUnitIdx = 1;
        } else {
            waterUnitIdx = 0;
        }
        water_unit_spinner.setSelection(waterUnitIdx, true);

        final EditText waterIntakeText = (EditText) dialogView.findViewById(R.id.water_intake_id);
        // Index 4 is an integer; on first run with ounces it is converted with mlToOz, otherwise
        // shown as stored.
        Double displayIntake = 1.0 * (Integer) selected_values[4];
        if (AppUtils.isFirstRun(getContext())) {
            if (selected_values[3].equals("oz")) {
                displayIntake = AppUtils.mlToOz(displayIntake);
            }
        }
        // Truncated for display, e.g. 16.9 shows as "16".
        final int displayInt = displayIntake.intValue();

        waterIntakeText.setText(String.format(AppUtils.getLocale(dialogView.getContext()), "%d", displayInt));

        // Defaults to true when app_sound was never saved.
        Boolean playAudio = sharedPref.getBoolean("app_sound", true);
        water_unit_spinner.setSoundEffectsEnabled(playAudio);
        water_unit_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                appPrefs.updateGoalText(dialogView);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        weight_type_spinner.setSoundEffectsEnabled(playAudio);
        weight_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The unit the weight list shows now, the one the selected weight is converted from.
            int unitPosition = selected_spinner_id;

            // Rebuilds the weight list for the new unit and keeps the same weight selected.
            // Position 0 moves the water unit to index 0, while positions 1 and 2 move it to "oz".
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                float startValue;
                float endValue;

                // This must be read before setAdapter replaces the items. The weight is converted
                // through pounds and written like the new list: "70" kg becomes "154" lb or
                // "11.0" st.
                double selectedWeight = AppUtils.parseNumber(dialogView.getContext(), spinner.getSelectedItem());
                double converted = AppUtils.toPounds(selectedWeight, unitPosition) / AppUtils.toPounds(1.0, position);
                // Updated before the list is rebuilt so the next unit change converts from this
                // unit.
                unitPosition = position;
                // Whole units are rounded, e.g. 154.6 becomes "155".
                String value = position == 2
                        ? String.format(AppUtils.getLocale(dialogView.getContext()), "%.1f", converted)
                        : String.format(AppUtils.getLocale(dialogView.getContext()), "%d", Math.round(converted));

                // Repopulate values in weight dropdown
                List<String> spinnerArray = new ArrayList<>();
                // Get available weight ranges
                if (position == 0) {
                    water_unit_spinner.setSelection(0);
                }
                if (position == 1) {
                    startValue = 40f;
                    endValue = 400f;
                    water_unit_spinner.setSelection(1); // Set selection to 'oz'
                } else if (position == 2) {
                    startValue = 5f;
                    endValue = 30f;
                    water_unit_spinner.setSelection(1); // Set selection to 'oz'
                } else {
                    startValue = 20f;
                    endValue = 250f;
                }
                // Create possible selections
                if (position == 2) {
                    for(float i = startValue; i <= endValue; i += 0.1) {
                        spinnerArray.add(String.format(AppUtils.getLocale(dialogView.getContext()), "%.1f", i * 1.0));
                    }
                } else {
                    for(float i = startValue; i <= endValue; i++) {
                        spinnerArray.add(String.format(AppUtils.getLocale(dialogView.getContext()), "%d", (int)i));
                    }
                }

                final ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(dialogView.getContext(), android.R.layout.simple_spinner_item, spinnerArray);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The new adapter replaces the old list and selection; getPosition then gives -1
                // if the converted text is outside the new range.
                spinner.setAdapter(adapter);

                int index = adapter.getPosition(value);
                spinner.setSelection(index, true);

                // While fit is on the goal text is left alone; FitDialogDismissListener and the
                // bind step below update it instead.
                if(!AppUtils.isFitEnabled(home)) {
                    appPrefs.updateGoalText(dialogView);
                }
            }


            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        activity_spinner.setSoundEffectsEnabled(playAudio);
        activity_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!AppUtils.isFitEnabled(home)) {
                    appPrefs.updateGoalText(dialogView);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Sound is only switched on here; when playAudio is false the weight spinner keeps its
        // default setting.
        if (playAudio) {
            spinner.setSoundEffectsEnabled(true);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!AppUtils.isFitEnabled(home)) {
                    appPrefs.updateGoalText(dialogView);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Manual inputs are locked whenever fit was active at bind time.
        boolean inputsEnabled = !isGoogleFitActive;

        activity_spinner.setEnabled(inputsEnabled);
        spinner.setEnabled(inputsEnabled);
        weight_type_spinner.setEnabled(inputsEnabled);
        waterIntakeText.setEnabled(inputsEnabled);

        // Computed once here while fit is on, because the selection listeners above skip
        // updateGoalText in that case.
        if(AppUtils.isFitEnabled(home)) {
            appPrefs.updateGoalText(dialogView);
        }

        // view and dialogView are the same object; the listener is shared with the prompt
        // listeners it creates.
        CompoundButton.OnCheckedChangeListener clickListener = new GoogleFitCheckListener(this, spinner, activity_spinner, weight_type_spinner, waterIntakeText, home, googleFitBox, appPrefs, view);

        googleFitBox.setOnCheckedChangeListener(clickListener);

        final ImageView googleIcon = (ImageView) dialogView.findViewById(R.id.googleIcon);
        if (!AppUtils.isGoogleFitUnavailable()) {
            googleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling goes through GoogleFitCheckListener just like a tap on the box.
                    googleFitBox.setChecked(!googleFitBox.isChecked());
                }
            });
            // Hide option if Google Fit is unavailable
            if(AppUtils.isGoogleFitUnavailable()) {
                googleFitBox.setVisibility(View.GONE);
                googleIcon.setVisibility(View.GONE);
            }
        } else {
            // With fit unavailable the box was already hidden above, so only the icon is hidden
            // here.
            googleIcon.setVisibility(View.GONE);
        }

        // The check is re-applied after a 10 ms delay on the current thread's looper, so it runs
        // after super.onBindDialogView returns.
        super.onBindDialogView(view);
        //Re-enforce checkbox after 10mS
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs on the looper of the thread that bound the view, after dialogView is set
                // and the check listener attached; on first run this may open the fit prompt.
                ensureGoogleFitChecked();
            }
        }, 10);
    }

    @Override
    public void onDialogClosed(final boolean selected) {

        // Cleared first, for confirm and cancel alike, so newInstance can create a dialog again.
        dialogShowing = false;

        // Needs onBindDialogView to have run, since dialogView is dereferenced here.
        System.out.println("onDialogClosed " + dialogView.toString() + " " + dialogView.findViewById(R.id.weight_number).toString());

        if (selected) {
            AppUtils appPrefs = new AppUtils();
            appPrefs.saveWeight(dialogView);
            // The progress array is read by position: intake at 0, goal at 1, percent at 2, each
            // cast to Double.
            Object[] progress = AppUtils.getProgress(dialogView.getContext(), 0);
            Double intake = (Double) progress[0];
            double percent = (Double) progress[2];
            double goal = (Double) progress[1];
            AppWidgetManager awm = AppWidgetManager.getInstance(dialogView.getContext());
            ComponentName appWidgetComponent = new ComponentName(dialogView.getContext(), AqualertWidgetProvider.class);
            int[] widgetIds = awm.getAppWidgetIds(appWidgetComponent);
            // Updating by ComponentName refreshes every placed instance of AqualertWidgetProvider
            // at once.
            awm.updateAppWidget(appWidgetComponent, AppUtils.buildWidgetViews(dialogView.getContext(), percent, intake, goal, widgetIds, true));
            Log.d("widget", "After Delete WeightDialog");
        }
        // Records whether the dialog was confirmed, for both outcomes.
        getWeightPreference().setPersistedValue(selected);

        // Runs on cancel too: if the water unit spinner's position maps to "oz" in
        // R.array.water_units_values, ounce defaults and fixed serving settings are applied; the
        // first-run flag is cleared either way.
        if(AppUtils.isFirstRun(getContext())) {
            Integer unitIndex = ((Spinner) dialogView.findViewById(R.id.water_unit_spinner)).getSelectedItemPosition();
            String[] units = dialogView.getResources().getStringArray(R.array.water_units_values);
            if(units[unitIndex].compareTo("oz") == 0) {
                AppUtils.applyOunceDefaults(getContext());
                AppUtils.setServingSize(getContext(), 500f);
                AppUtils.setServingSizePercentage(getContext(), 1f);
                AppUtils.setDrinkType(getContext(), 3);
                AppUtils.setServingSizeImage(getContext(), 0);
            }
            AppUtils.setFirstRun(getContext(), false);
        }


        final Home home = (Home) getContext();
        // Home is notified only while its activity is alive; refreshPending is reset after so the
        // next close starts from false.
        if(AppUtils.isActivityAlive(home)) {
            home.onWelcomeDone(refreshPending);
        }

        refreshPending = false;
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    public void ensureGoogleFitChecked() {
        // On first run with fit available, forces the box on; if it was off,
        // GoogleFitCheckListener opens the fit prompt.
        if(AppUtils.isFirstRun(getContext()) && !AppUtils.isGoogleFitUnavailable()) {
            CheckBox googleFitBox = dialogView.findViewById(R.id.googleFitActivate);
            googleFitBox.setChecked(true);
        }
    }
}
