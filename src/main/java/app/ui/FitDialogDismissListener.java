/*
 * Finishes the connect path once the home's fit dialog closes: it dismisses the fit prompt, then
 * reads the stored fit setting again. If fit stayed on, the weight fetched from fit is selected in
 * the weight list and the manual inputs are locked; if not, the checkbox is cleared and the inputs
 * reopened.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mirebex.waterapp.app.AppUtils;

class FitDialogDismissListener implements DialogInterface.OnDismissListener {
    final ConnectClickListener connect;
    final View view;

    FitDialogDismissListener(ConnectClickListener connect, View view) {
        this.connect = connect;
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        connect.dialog.dismiss();
        if (AppUtils.isFitEnabled(connect.listener.home)) {
            // Set weight here from Google
            Float weight = AppUtils.getWeight(connect.listener.home);
            int index;
            // Looked up in the list the spinner shows now, written as that list is: one decimal in
            // stones, a whole number otherwise.
            index = ((ArrayAdapter<String>) connect.listener.weightSpinner.getAdapter()).getPosition(
                    connect.listener.weightTypeSpinner.getSelectedItemPosition() == 2
                            ? String.format(AppUtils.getLocale(view.getContext()), "%.1f", weight)
                            : String.format(AppUtils.getLocale(view.getContext()), "%d", weight.intValue()));
            // getPosition gives -1 when the formatted weight matches no entry, such as a value
            // outside the list's range.
            connect.listener.weightSpinner.setSelection(index, true);
            connect.listener.weightSpinner.setEnabled(false);
            connect.listener.weightTypeSpinner.setEnabled(false);
            connect.listener.activitySpinner.setEnabled(false);
            connect.listener.waterIntakeText.setEnabled(false);
            // Needed here because the weight, unit and activity listeners in WeightDialog skip
            // updateGoalText while fit is on.
            connect.listener.appPrefs.updateGoalText(connect.listener.dialogView);
        } else {
            // Unchecking fires GoogleFitCheckListener with false, which also stores fit as off.
            connect.listener.googleFitBox.setChecked(false);
            connect.listener.weightSpinner.setEnabled(true);
            connect.listener.activitySpinner.setEnabled(true);
            connect.listener.weightTypeSpinner.setEnabled(true);
            connect.listener.waterIntakeText.setEnabled(true);
        }
    }
}
