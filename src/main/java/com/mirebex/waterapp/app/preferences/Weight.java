/*
 * Edits the body details that drive the daily water target: weight and its unit, activity, gender
 * with pregnancy and breastfeeding, hot day, water unit and intake. Google Fit can also supply the
 * weight. When the dialog is bound, it reads the saved values, builds the weight list for the
 * saved unit and selects each saved value. It then wires listeners that call
 * AppSettings.recalculate on the dialog view whenever an input changes. On close it saves the
 * values when confirmed and refreshes the home-screen widgets. It also ends first-run setup and
 * refreshes the Home activity, starting reminders when pendingStart was set. The bound view is
 * kept in a field between binding and closing, and the context is always cast to Home.
 */
package com.mirebex.waterapp.app.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirebex.waterapp.app.AqualertWidgetProvider;
import com.mirebex.waterapp.app.Home;
import com.mirebex.waterapp.app.R;
import com.mirebex.waterapp.app.AppSettings;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialog preference whose view is only usable after onBindDialogView has run.
 */
public class Weight extends DialogPreference {

    /**
     * Obtained when the dialog is bound and used only by the Google Fit connect button to log its
     * event.
     */
    private FirebaseAnalytics analytics;

    /**
     * Set at the start of every bind and read by activateGoogleFit, every listener and
     * onDialogClosed, so it is null until the dialog has been shown once.
     */
    private View dialogView;

    /**
     * Set from outside to ask for reminders to start when the dialog closes, and reset to false at
     * the end of every onDialogClosed.
     */
    public boolean pendingStart = false;

    public Weight(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Opens the dialog and, only during first-run setup, ticks the Google Fit box, which fires its
     * listener and brings up the connect dialog.
     */
    public final void activateGoogleFit() {
        // DialogPreference builds and binds the view while showing, so dialogView is already set
        // when the next lines read it.
        onClick(); // Opens the dialog
        if (AppSettings.isInitialSetup(getContext())) {
            AppSettings.prepareGoogleFit();
            ((CheckBox) this.dialogView.findViewById(R.id.googleFitActivate)).setChecked(true);
        }
    }

    /**
     * Fills every control from the saved settings and then attaches the listeners. Most listeners
     * are attached after the initial selections are made.
     */
    @Override
    protected void onBindDialogView(final View view) { // When the dialog pops up
        // Stored first because every listener and recalculate call below reads the controls
        // through this field.
        dialogView = view;
        this.analytics = FirebaseAnalytics.getInstance(getContext());
        final Spinner numberSpinner = (Spinner) view.findViewById(R.id.weight_number);
        final AppSettings appSettings = new AppSettings();
        // The dialog must be opened from a Home activity, or this cast throws ClassCastException.
        final Home homeActivity = (Home) getContext();
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        final CheckBox googleFitListenerBox = (CheckBox) view.findViewById(R.id.googleFitActivate);
        Boolean isGFactiv = false; // We set it to false initially
        // When Google Fit cannot be used, the setting is forced off, so isGFactiv stays false and
        // every input stays enabled.
        if (AppSettings.isGoogleFitUnavailable(view.getContext())) { // If Google Fit is unavailable
            googleFitListenerBox.setVisibility(View.GONE); // We make it invisible
            AppSettings.setGoogleFitEnabled(view.getContext(), false); // We make sure it is "off/false"
        } else { // If it is available
            googleFitListenerBox.setVisibility(View.VISIBLE); // We make it visible
            isGFactiv = AppSettings.isGoogleFitEnabled(view.getContext()); // We save is it on or not
            googleFitListenerBox.setChecked(isGFactiv); // We check the setting (on/off)
        }
        final Spinner activitySpinner = (Spinner) view.findViewById(R.id.activity_spinner);
        final Spinner waterUnitSpinner = (Spinner) view.findViewById(R.id.water_unit_spinner);
        final Spinner weightTypeSpinner = (Spinner) view.findViewById(R.id.weight_type_spinner);
        String weightUnitArrayText[] = getContext().getResources().getStringArray(R.array.weight_units); // This gets the "kg, lb, st"
        ArrayAdapter<String> weightTypeArrayAdapter = new ArrayAdapter<> // This creates the "kg, lb, st" dropdown
                (this.dialogView.getContext(), android.R.layout.simple_spinner_item, weightUnitArrayText);
        weightTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weightTypeSpinner.setAdapter(weightTypeArrayAdapter);
        // Values are read by index below, so the casts depend on this order: index 2 and 4 are
        // Integers, and 5 to 8 are Booleans.
        Object array[] = AppSettings.getWeightSettings(this.dialogView.getContext()); // This gets the saved values (in this order):
        // weight, weight unit, activity, water unit, intake, gender, pregnancy, breastfeeding, hot day

        int selectedPosition = 0; // We set it to default 0
        // Any unit other than lb or st falls to position 0, kg, so the spinner order must match
        // R.array.weight_units.
        if (array[1].equals("lb")) { // If unit is weight is = lb
            selectedPosition = 1; // We set position to 1
        } else if (array[1].equals("st")) { // If unit is weight is = st
            selectedPosition = 2; // We set position to 2
        }
        weightTypeSpinner.setSelection(selectedPosition, true); // This sets it in the dropdown to kg, lb, st (position)

        // The range depends on the unit. For example, kg gives 231 entries (20 to 250) and lb
        // gives 361 (40 to 400), while stones run from 5 to 30 in tenths.
        int min;
        int max;
        if (array[1].equals("lb")) { // If unit is weight is = lb
            min = 40;
            max = 400;
        } else if (array[1].equals("st")) {
            min = 5;
            max = 30;
        } else {
            min = 20;
            max = 250;
        }
        List<String> weightNumbers = new ArrayList<>();
        // Stones show one decimal and the other units show whole numbers.
        String format = "%" + ((array[1].equals("st")) ? ".1f" : "d");
        double value;
        if (!array[1].equals("st")) {
            for (int i = min; i <= max; i++) {
                value = i;
                // The value is cast back to int because %d throws IllegalFormatConversionException
                // for a double argument.
                weightNumbers.add(String.format(AppSettings.getLocale(this.dialogView.getContext()), format, (int) value));
            }
        } else {
            // The float step is never exact, so each label comes from rounding x to one decimal,
            // giving 5.0, 5.1, 5.2 and so on. The x * 1.0 passes a double to the format.
            for (float x = min; x <= max; x = (float) (x + 0.1)) {
                weightNumbers.add(String.format(AppSettings.getLocale(this.dialogView.getContext()), format, x * 1.0));
            }
        }
        final ArrayAdapter<String> weightNumberArrayAdapter = new ArrayAdapter<>
                (this.dialogView.getContext(), android.R.layout.simple_spinner_item, weightNumbers);
        weightNumberArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        numberSpinner.setAdapter(weightNumberArrayAdapter);
        // The saved weight is parsed from its string form, so whatever type sits at index 0 only
        // needs a numeric toString.
        Double weight = Double.valueOf("" + array[0]);
        String format2 = "%" + ((array[1].equals("st")) ? ".1f" : "d");
        // The saved weight is written the way the list writes its entries, because getPosition
        // matches by string equality. For example, 72.9 kg becomes "72" and 11.46 st becomes
        // "11.5".
        Object weightArgument = weight;
        if (!array[1].equals("st")) {
            weightArgument = weight.intValue(); // Whole number for kg and lb
        }
        // ArrayAdapter.getPosition returns -1 when the label is not in the list, for example a
        // saved weight outside the unit's range.
        int weightPosition = weightNumberArrayAdapter.getPosition(String.format(AppSettings.getLocale(this.dialogView.getContext()), format2, weightArgument));

        numberSpinner.setSelection(weightPosition, true);

        // The saved activity index is used directly as the spinner position.
        int activityPosition = (Integer) array[2];
        activitySpinner.setSelection(activityPosition, true);


        final CheckBox pregnancyCheckBox = (CheckBox) view.findViewById(R.id.activity_pregnancy);
        // Both checkboxes are hidden when the saved gender is male (index 5 true) and shown
        // otherwise.
        pregnancyCheckBox.setVisibility((Boolean) array[5] ? View.GONE : View.VISIBLE);
        pregnancyCheckBox.setChecked((Boolean) array[6]);
        // Each checkbox change recalculates from the whole current state of the dialog, not from
        // the single value that changed.
        pregnancyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppSettings.recalculate(dialogView);
            }
        });
        final CheckBox breastfeedingCheckBox = (CheckBox) view.findViewById(R.id.activity_breastfeeding);
        breastfeedingCheckBox.setVisibility((Boolean) array[5] ? View.GONE : View.VISIBLE);
        breastfeedingCheckBox.setChecked((Boolean) array[7]);
        breastfeedingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppSettings.recalculate(dialogView);
            }
        });
        final Spinner genderSpinner = (Spinner) view.findViewById(R.id.gender_spinner);
        // Position 0 means male and 1 means female, the same mapping the gender listener uses.
        if ((Boolean) array[5]) { // If isMale
            genderSpinner.setSelection(0, true);
        } else {
            genderSpinner.setSelection(1, true);
        }
        // On each delivered selection, position 1 shows and enables both checkboxes and any other
        // position hides and disables them. Both are unticked every time.
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                if (position == 1) {
                    pregnancyCheckBox.setVisibility(View.VISIBLE);
                    breastfeedingCheckBox.setVisibility(View.VISIBLE);
                } else {
                    pregnancyCheckBox.setVisibility(View.GONE);
                    breastfeedingCheckBox.setVisibility(View.GONE);
                }
                pregnancyCheckBox.setEnabled(position == 1);
                // Unticking a box that was ticked also fires that box's own recalculate listener,
                // before the explicit call below.
                pregnancyCheckBox.setChecked(false);
                breastfeedingCheckBox.setEnabled(position == 1);
                breastfeedingCheckBox.setChecked(false);
                AppSettings.recalculate(dialogView);
            }

            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });
        final CheckBox hotDayCheckBox = (CheckBox) view.findViewById(R.id.hot_day);
        hotDayCheckBox.setChecked((Boolean) array[8]);
        hotDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppSettings.recalculate(dialogView);
            }
        });
        // Only "oz" selects fluid ounces (1); any other saved unit selects ml (0).
        waterUnitSpinner.setSelection(array[3].equals("oz") ? 1 : 0, true); // This sets the positon of the unit to ml (0) or Fl oz (1)
        EditText seekRemValue = (EditText) view.findViewById(R.id.water_intake_id);
        // The saved intake is an Integer, widened here so it can be converted.
        Double edtValue = ((Integer) array[4]) * 1.0;  // get the whole saved value
        // During first-run setup with ounces, the saved amount is passed through
        // AppSettings.toOunces. Otherwise it is shown as saved.
        if (AppSettings.isInitialSetup(getContext()) && array[3].equals("oz")) {
            edtValue = 1.0*AppSettings.toOunces(edtValue);
        }
        // intValue truncates, so a converted 16.9 is shown as "16".
        seekRemValue.setText(String.format(AppSettings.getLocale(this.dialogView.getContext()), "%d", edtValue.intValue()));
        // The "app_sound" preference defaults to true and turns click sounds on the spinners on or
        // off.
        Boolean menuSound = sharedPref.getBoolean("app_sound", true);
        waterUnitSpinner.setSoundEffectsEnabled(menuSound.booleanValue());
        waterUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { // ml or fl oz dropdown(0 or 1)
            public final void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                AppSettings.recalculate(dialogView);
            }

            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });
        weightTypeSpinner.setSoundEffectsEnabled(menuSound.booleanValue());
        // Changing the weight unit converts the shown weight, rebuilds the list for the new unit
        // and moves the water unit to match.
        weightTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { // This is the kg, lb, st dropdown (position)
            // The unit the weight list shows now, the one the selected weight is converted from.
            int unitPosition = weightTypeSpinner.getSelectedItemPosition();

            // For example, "12.6" st is 176.4 lb, which becomes "176" lb, and 176.4 / 2.20462 is
            // 80.01, which becomes "80" kg.
            public final void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                // The old weight is converted through pounds and written like the new list, so
                // "80" kg becomes "176" lb and "12.6" st.
                String old = numberSpinner.getSelectedItem().toString();
                try {
                    // The number is parsed with the app's locale, so a stones label with a decimal
                    // comma reads back correctly.
                    double weight = NumberFormat.getInstance(AppSettings.getLocale(dialogView.getContext())).parse(old).doubleValue();
                    // Every conversion goes through pounds: stones times 14 and kilograms times
                    // 2.20462.
                    double pounds = unitPosition == 1 ? weight : weight * (unitPosition == 2 ? 14 : 2.20462);
                    double converted = position == 1 ? pounds : pounds / (position == 2 ? 14 : 2.20462);
                    // Stones keep one decimal, and the other units are rounded to the nearest
                    // whole number with Math.round rather than truncated.
                    old = position == 2 ? String.format(AppSettings.getLocale(dialogView.getContext()), "%.1f", converted)
                            : String.format(AppSettings.getLocale(dialogView.getContext()), "%d", Math.round(converted));
                } catch (ParseException e) {
                    // Keeps the label as it is
                }
                // Updated only after the conversion, so the next change converts from the unit now
                // shown.
                unitPosition = position;
                List<String> weightNumbers = new ArrayList<String>();
                int min;
                int max;
                String format = "%d";
                // Kilograms select ml, and pounds or stones select fluid ounces. A change there
                // fires the water unit listener, which recalculates.
                if (position == 0) { // If kg
                    waterUnitSpinner.setSelection(0);
                }
                if (position == 1) { // If lb
                    min = 40;
                    max = 400;
                    waterUnitSpinner.setSelection(1);
                } else if (position == 2) { // If st
                    min = 5;
                    max = 30;
                    waterUnitSpinner.setSelection(1);
                } else { // If kg
                    min = 20;
                    max = 250;
                }
                // The list is rebuilt with the same ranges and formats used when the dialog was
                // bound.
                if (position == 2) {
                    format = "%.1f"; // If st we use the .1f format in weight numbers
                }
                if (position != 2) {
                    for (int i = min; i <= max; i++) {
                        weightNumbers.add(String.format(AppSettings.getLocale(dialogView.getContext()), "%d", i));
                    }
                } else {
                    for (float x = min; x <= max; x = (float) (x + 0.1)) {
                        weightNumbers.add(String.format(AppSettings.getLocale(dialogView.getContext()), format, x * 1.0));
                    }
                }

                ArrayAdapter<String> weightNumberArrayAdapter = new ArrayAdapter<String>
                        (dialogView.getContext(), android.R.layout.simple_spinner_item, weightNumbers);
                weightNumberArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                numberSpinner.setAdapter(weightNumberArrayAdapter);

                // A converted weight outside the new range is not found. For example, 250 kg is
                // 551 lb, beyond the 400 limit, so getPosition returns -1.
                int position2 = weightNumberArrayAdapter.getPosition(old);
                numberSpinner.setSelection(position2, true);
                // Recalculates only while Google Fit is off; with it on, these inputs are
                // disabled.
                if (!AppSettings.isGoogleFitEnabled(homeActivity)) { // If Google Fit is disabled/off
                    AppSettings.recalculate(dialogView);
                }
            }

            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });
        activitySpinner.setSoundEffectsEnabled(menuSound.booleanValue());
        // Like the weight number listener below, it skips recalculation while Google Fit is on.
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                if (!AppSettings.isGoogleFitEnabled(homeActivity)) { // If Google Fit is disabled/off
                    AppSettings.recalculate(dialogView);
                }
            }

            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (menuSound.booleanValue()) {
            numberSpinner.setSoundEffectsEnabled(true);
        }
        final Weight preference = this;
        numberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { // The weight number dropdown
            public final void onItemSelected(AdapterView<?> adapterView, android.view.View view, int position, long id) {
                if (!AppSettings.isGoogleFitEnabled(homeActivity)) { // If Google Fit is disabled/off
                    AppSettings.recalculate(preference.dialogView);
                }
            }

            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With Google Fit on, weight, unit, activity and intake are locked so the weight comes
        // from Google Fit.
        activitySpinner.setEnabled(!isGFactiv);
        numberSpinner.setEnabled(!isGFactiv);
        weightTypeSpinner.setEnabled(!isGFactiv);
        seekRemValue.setEnabled(!isGFactiv);
        // With Google Fit on, the target is recalculated at once when the dialog is bound.
        if (AppSettings.isGoogleFitEnabled(homeActivity)) { // If Google Fit is enabled
            AppSettings.recalculate(view);
        }
        // These final aliases are the references the inner listeners use.
        final CheckBox finalGoogleFitListenerBox = googleFitListenerBox;
        final EditText finalSeekRemValue = seekRemValue;
        // Checking or unchecking locks or unlocks the inputs first. Unchecking turns Google Fit
        // off, and checking opens the connect dialog with its Skip and Connect buttons.
        CompoundButton.OnCheckedChangeListener googleFitCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton gFBox, final boolean isChecked) {
                numberSpinner.setEnabled(!isChecked);
                activitySpinner.setEnabled(!isChecked);
                weightTypeSpinner.setEnabled(!isChecked);
                finalSeekRemValue.setEnabled(!isChecked);
                if (!isChecked) { // If the Google Fit checkbox was unchecked
                    AppSettings.setGoogleFitEnabled(homeActivity, false);
                    return;
                }
                // The Skip and Connect handlers below are bound to this dialog's buttons.
                final Dialog d = AppSettings.getGoogleFitDialog(homeActivity); // Google Fit dialog window
                ((Button) d.findViewById(R.id.googleFitSkip)).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        AppSettings.setGoogleFitEnabled(homeActivity, false); // Turn off Google Fit
                        d.dismiss();
                        // Unticking the box runs this same listener with isChecked false, which
                        // unlocks the inputs.
                        finalGoogleFitListenerBox.setChecked(false);
                    }
                });
                ((Button) d.findViewById(R.id.googleFitActive)).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) { // This is the Connect GoogleFit button
                        Bundle bundle = new Bundle();
                        bundle.putString("Action", "GoogleFitConnect");
                        preference.analytics.logEvent("Settings", bundle); // Sends event to Firebase analytics

                        // Set before connecting; the existing comment notes it may be switched off
                        // if sign-in fails.
                        AppSettings.setGoogleFitEnabled(homeActivity, true); // Sets Google Fit as "on", may get switched back off if fails to sign in
                        homeActivity.connectGoogleFit(); // Shows a progress dialog while connecting

                        // The progress dialog's dismissal is used as the end of the connection
                        // attempt. The listener is attached after connectGoogleFit returns, so it
                        // relies on progressDialog being the dialog that call showed.
                        homeActivity.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public final void onDismiss(DialogInterface dialog) {
                                d.dismiss();
                                // The setting is read again here to tell a successful connection
                                // from a failed one.
                                if (AppSettings.isGoogleFitEnabled(homeActivity)) { // If Google Fit stayed enabled, use its weight
                                    Double googleFitWeight = AppSettings.getGoogleFitWeight(homeActivity).doubleValue();
                                    // The weight from Google Fit is looked up in the list the
                                    // spinner shows now, written as that list is: one decimal in
                                    // stones, cut to a whole number otherwise.
                                    int weightPosition = ((ArrayAdapter<String>) numberSpinner.getAdapter()).getPosition(weightTypeSpinner.getSelectedItemPosition() == 2
                                            ? String.format(AppSettings.getLocale(dialogView.getContext()), "%.1f", googleFitWeight)
                                            : String.format(AppSettings.getLocale(dialogView.getContext()), "%d", googleFitWeight.intValue()));
                                    // The Google Fit weight is matched as a whole number unless
                                    // stones are selected. For example, 72.8 is looked up as "72".
                                    numberSpinner.setSelection(weightPosition, true);
                                    numberSpinner.setEnabled(false);
                                    activitySpinner.setEnabled(false);
                                    weightTypeSpinner.setEnabled(false);
                                    finalSeekRemValue.setEnabled(false);
                                    AppSettings.recalculate(dialogView);
                                } else {
                                    // Unticking also fires the checkbox listener, which stores
                                    // Google Fit as off.
                                    finalGoogleFitListenerBox.setChecked(false);
                                    numberSpinner.setEnabled(true);
                                    activitySpinner.setEnabled(true);
                                    weightTypeSpinner.setEnabled(true);
                                    finalSeekRemValue.setEnabled(true);
                                }
                            }
                        });
                    }
                });
            }
        };
        // Attached after the box was set from the saved state, so that initial setChecked does not
        // open the connect dialog. The setChecked in activateGoogleFit does open it.
        googleFitListenerBox.setOnCheckedChangeListener(googleFitCheckedListener);
        final CheckBox finalGoogleFitListenerBox1 = googleFitListenerBox;
        ImageView googleFitIcon = (ImageView) view.findViewById(R.id.googleIcon);
        if (AppSettings.isGoogleFitUnavailable(view.getContext())) { // If Google Fit is unavailable
            googleFitIcon.setVisibility(View.GONE);
        } else {
            // Tapping the icon toggles the box, which runs the same checkbox listener.
            googleFitIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalGoogleFitListenerBox1.setChecked(!finalGoogleFitListenerBox1.isChecked());
                }
            });
            AppSettings.prepareGoogleFit();
        }
        // Called after every control and listener is set up.
        super.onBindDialogView(this.dialogView);
    }

    /**
     * Runs whether the dialog was saved or cancelled. Saving and the widget update happen only
     * when isSaved is true.
     */
    @Override
    protected void onDialogClosed(boolean isSaved) { // when press save
        super.onDialogClosed(isSaved);
        if (isSaved) {
            new AppSettings();
            // Reads the controls from the bound view and stores them through AppSettings.
            AppSettings.saveWeightSettings(this.dialogView);
            // In the summary, element 0 is the amount and element 2 is the target, and both are
            // cast to Double.
            Object[] summary = AppSettings.getIntakeSummary(this.dialogView.getContext(), 0);
            Double amount = (Double) summary[0];
            ((Double) summary[1]).doubleValue();
            double target = (Double) summary[2];
            // Rebuilds every placed instance of the widget provider with the new target and
            // amount.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.dialogView.getContext());
            ComponentName componentName = new ComponentName(this.dialogView.getContext(), AqualertWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            appWidgetManager.updateAppWidget(componentName, AppSettings.buildWidgetViews(this.dialogView.getContext(), target, amount.doubleValue(), appWidgetIds, true));
            Log.d("widget","After Delete WeightDialog");
        }
        // Records whether this close was a save.
        this.persistBoolean(isSaved);
        // First-run setup ends here whether the dialog was saved or cancelled, so this block runs
        // at most once.
        if (AppSettings.isInitialSetup(this.getContext())) {
            // The spinner position indexes R.array.water_units_values, so the two must list units
            // in the same order.
            Integer unitPosition = ((Spinner) this.dialogView.findViewById(R.id.water_unit_spinner)).getSelectedItemPosition();
            // compareTo returning 0 means the value is exactly "oz".
            if (this.dialogView.getResources().getStringArray(R.array.water_units_values)[unitPosition].compareTo("oz") == 0) { // If value = oz
                // Ounce users get ounce defaults plus a default drink of volume 500, factor 1,
                // type 3 and icon 0.
                AppSettings.applyOunceDefaults(this.getContext());
                AppSettings.setDrinkVolume(this.getContext(), Float.valueOf(500.0f));
                AppSettings.setDrinkFactor(this.getContext(), Float.valueOf(1.0f));
                AppSettings.setDrinkType(this.getContext(), 3);
                AppSettings.setDrinkIcon(this.getContext(), 0);
            }
            AppSettings.setInitialSetup(this.getContext(), false);
        }
        // As in binding, the context must be a Home activity.
        Home home = (Home) getContext(); // gets context
        if (AppSettings.isActivityAlive(home)) {
            // The request is copied before home.refresh() runs, and the field is cleared at the
            // end either way.
            boolean pendingStart2 = pendingStart;
            home.refresh();
            if (pendingStart2) { // Start reminders if requested
                // "audio" is the audio service name. The current ringer mode is passed to the
                // reminder notice.
                int ringerM = ((AudioManager) home.getSystemService("audio")).getRingerMode();
                // The stored "start" string is passed, together with "remember", to the notice
                // shown below.
                String string = AppSettings.getStringSetting(home, "start");
                AppSettings.setRemindersStarted(home, true);
                home.showPage(0);
                // The notice is shown only while home.activity is still alive.
                if (AppSettings.isActivityAlive((Activity) home.activity)) {
                    AppSettings.showReminderNotice(home, string, "remember", ringerM);
                }
                // Updates the dashboard's progress display after reminders are started.
                home.dashboard.progress.update();
            }
        }
        // Cleared so a later close starts reminders only if the flag is set again.
        pendingStart = false;
    }

    /**
     * Only delegates to DialogPreference.showDialog.
     */
    @Override
    protected void showDialog(Bundle bundle) {
        super.showDialog(bundle);
    }
}
