package com.mirebex.waterapp.app.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The reminder's cancel action: dismisses the reminder, notification 1.
 */
public class Cancel extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
    }
}
