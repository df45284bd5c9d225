/*
 * Handles the fit prompt's skip button: stores fit as off, closes the prompt and unchecks the fit
 * box.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.mirebex.waterapp.app.AppUtils;

class SkipClickListener implements View.OnClickListener {
    final GoogleFitCheckListener listener;
    final Dialog dialog;

    SkipClickListener(GoogleFitCheckListener googleFitCheckListener, Dialog dialog) {
        this.listener = googleFitCheckListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        AppUtils.setFitEnabled(listener.home, false);
        dialog.dismiss();
        // Unchecking runs GoogleFitCheckListener, which unlocks the inputs.
        listener.googleFitBox.setChecked(false);
    }
}
