/*
 * When Google Fit syncing is enabled, any broadcast this receiver gets starts Home through
 * startWakefulService, which takes a wake lock before starting it.
 */
package com.mirebex.waterapp.app;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GoogleFitReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.isFitEnabled(context)) {
            WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, Home.class));
        }
    }
}
