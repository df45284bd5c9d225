/*
 * Handles the fit prompt's connect button: logs an analytics event, stores fit as enabled, then
 * waits for the home's fit dialog to close.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.mirebex.waterapp.app.AppUtils;

class ConnectClickListener implements View.OnClickListener {
    final GoogleFitCheckListener listener;
    final Dialog dialog;

    ConnectClickListener(GoogleFitCheckListener googleFitCheckListener, Dialog dialog) {
        this.listener = googleFitCheckListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("Action", "GoogleFitConnect");
        listener.weightDialog.analytics.logEvent("Settings", bundle);
        AppUtils.setFitEnabled(listener.home, true);
        // The listener goes on the dialog that home returns, not on the held prompt, which
        // FitDialogDismissListener dismisses later.
        listener.home.getGoogleFitDialog().setOnDismissListener(new FitDialogDismissListener(this, view));
    }
}
