package app.ui2;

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

/**
 * Handles toggling of the Google Fit box. It holds the dialog's controls so the follow-up click
 * and dismiss listeners can reach them through this object.
 */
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

    GoogleFitCheckListener(WeightDialog weightDialog, Spinner weightSpinner, Spinner activitySpinner, Spinner weightTypeSpinner, EditText waterIntakeText, Home homeView, CheckBox finalGoogleFitBox, AppUtils appPrefs, View newDialogView) {
        this.weightDialog = weightDialog;
        this.weightSpinner = weightSpinner;
        this.activitySpinner = activitySpinner;
        this.weightTypeSpinner = weightTypeSpinner;
        this.waterIntakeText = waterIntakeText;
        this.home = homeView;
        this.googleFitBox = finalGoogleFitBox;
        this.appPrefs = appPrefs;
        this.dialogView = newDialogView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Select with Google Fit
        weightSpinner.setEnabled(!b);
        activitySpinner.setEnabled(!b);
        weightTypeSpinner.setEnabled(!b);
        waterIntakeText.setEnabled(!b);
        if (b) {
            // Checking only opens the prompt. The stored flag is set in ConnectClickListener and
            // cleared in SkipClickListener.
            final Dialog d = AppUtils.createGoogleFitDialog(home);

            Button yesButton = (Button) d.findViewById(R.id.googleFitSkip);
            yesButton.setOnClickListener(new SkipClickListener(this, d));

            Button noButton = (Button) d.findViewById(R.id.googleFitActive);
            noButton.setOnClickListener(new ConnectClickListener(this, d));

        } else {
            // Unchecking clears the stored flag immediately, without a prompt.
            AppUtils.setFitEnabled(home, false);
        }
    }
}
