/*
 * Hosts the fitness screen. It creates a GoogleFitManager in onCreate, connects it in onStart and
 * disconnects it in onStop. Once connected, it asks the manager for the latest weight and hands
 * the result to FitWeightResult. The manager's auth-pending flag is saved to and restored from the
 * instance state under "auth_state_pending", so a consent screen started before the activity is
 * recreated is not launched a second time.
 */
package com.mirebex.waterapp.app.googlefit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mirebex.waterapp.app.R;

import java.util.Calendar;

public class GoogleActivity extends Activity {
    private GoogleFitManager fitManager;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 100 is the code the manager passes to startResolutionForResult. When the
        // user accepts, connectIfNeeded clears the pending flag and retries the connection.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                fitManager.connectIfNeeded();
            } else {
                // Cancelled: a later failure may ask the user again.
                fitManager.setAuthPending(false);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_googlefit);
        boolean authPending = false;
        if (savedInstanceState != null) {
            authPending = savedInstanceState.getBoolean("auth_state_pending");
        }

        fitManager = new GoogleFitManager(this, authPending);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("auth_state_pending", fitManager.isAuthPending());
    }

    @Override
    protected void onStart() {
        super.onStart();
        fitManager.connect(new GoogleFitManager.ConnectionListener() {
            @Override
            public void onConnectionSuspended(final int cause) {

            }

            @Override
            public void onConnectionError(final Exception e) {

            }

            @Override
            public void onConnected() {
                final Calendar cal = Calendar.getInstance();
                cal.getTime();
                cal.add(Calendar.WEEK_OF_YEAR, -3);
                cal.getTime();
                fitManager.readWeightHistory(new FitWeightResult(GoogleActivity.this));
            }

            @Override
            public void onConnectionFailed(final ConnectionResult result) {
                final int errorCode = result.getErrorCode();
                // This path handles failures that have no resolution. Its request code 0 differs
                // from 100, so onActivityResult ignores whatever this error dialog returns.
                GooglePlayServicesUtil.getErrorDialog(errorCode, GoogleActivity.this, 0).show();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a client that is connected or still connecting is disconnected. Both checks return
        // false when no client has been built.
        if (fitManager.isConnected() || fitManager.isConnecting()) {
            fitManager.disconnect();
        }
    }
}
