/*
 * Reacts to the fit checkbox in the weight dialog. Checking it locks the weight, unit, activity
 * and intake inputs and opens a fit prompt whose skip and connect buttons get their own listeners;
 * unchecking unlocks them and stores fit as off. The fields hold the dialog's widgets so those
 * listeners, and the dismiss listener that follows a connect, reach them through this one shared
 * instance.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.mirebex.waterapp.app.Home;
import com.mirebex.waterapp.app.R;
import com.mirebex.waterapp.app.AppUtils;

class GoogleFitCheckListener implements CompoundButton.OnCheckedChangeListener {
    final WeightDialog weightDialog;
    final Spinner weightSpinner;
    final Spinner activitySpinner;
    final Spinner weightTypeSpinner;
    final EditText waterIntakeText;
    final Home home;
    final CheckBox googleFitBox;
    final AppUtils appPrefs;
    final View dialogView;

    GoogleFitCheckListener(WeightDialog weightDialog, Spinner weightSpinner, Spinner activitySpinner, Spinner weightTypeSpinner, EditText waterIntakeText, Home home, CheckBox googleFitBox, AppUtils appPrefs, View dialogView) {
        this.weightDialog = weightDialog;
        this.weightSpinner = weightSpinner;
        this.activitySpinner = activitySpinner;
        this.weightTypeSpinner = weightTypeSpinner;
        this.waterIntakeText = waterIntakeText;
        this.home = home;
        this.googleFitBox = googleFitBox;
        this.appPrefs = appPrefs;
        this.dialogView = dialogView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Select with Google Fit
        weightSpinner.setEnabled(!b);
        activitySpinner.setEnabled(!b);
        weightTypeSpinner.setEnabled(!b);
        waterIntakeText.setEnabled(!b);
        // Any change to true opens a new prompt, including one made in code such as
        // ensureGoogleFitChecked or the icon click in WeightDialog.
        if (b) {
            final Dialog dialog = AppUtils.createGoogleFitDialog(home);

            Button skipButton = dialog.findViewById(R.id.googleFitSkip);
            skipButton.setOnClickListener(new SkipClickListener(this, dialog));

            Button connectButton = dialog.findViewById(R.id.googleFitActive);
            connectButton.setOnClickListener(new ConnectClickListener(this, dialog));

        } else {
            // Also reached when skip or a failed connect unchecks the box.
            AppUtils.setFitEnabled(home, false);
        }
    }
}
