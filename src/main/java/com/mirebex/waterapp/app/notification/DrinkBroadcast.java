/*
 * Records one drink when its broadcast arrives. It dismisses notification 1 and works out the
 * serving from stored settings or the intent's extras. It then stores those settings, inserts the
 * serving into WaterDatabase, refreshes challenge progress and all three kinds of home-screen
 * widget, and may play a sound. The day's total is read once before the insert and once after.
 */
package com.mirebex.waterapp.app.notification;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.google.firebase.auth.FirebaseAuth;
import com.mirebex.waterapp.app.AppUtils;
import com.mirebex.waterapp.app.AqualertWidgetProvider;
import com.mirebex.waterapp.app.AqualertWidgetShortProvider;
import com.mirebex.waterapp.app.AqualertWidgetSmallProvider;
import com.mirebex.waterapp.app.R;

import app.db.WaterDatabase;

public class DrinkBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(final Context ctxt, final Intent intent) {
        final NotificationManager n = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
        n.cancel(1);

        // Read before the insert so syncChallengeProgress below can compare it with the new total.
        final Double previousTotal = (Double) AppUtils.getProgress(ctxt, 0)[0];
        final WaterDatabase db = new WaterDatabase(ctxt);

        Float amt = AppUtils.getServingSize(ctxt);
        Float pct = AppUtils.getServingFactor(ctxt);
        Integer type = AppUtils.getDrinkType(ctxt);
        String serving_type = "ml";

        // When extras exist, all four values are taken from them. Bundle returns 0 for a missing
        // double or int key, so a partial bundle overrides the stored setting with zero. If an
        // exception is thrown, the values assigned before it are kept.
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                amt = Double.valueOf(extras.getDouble("serving_size")).floatValue();
                serving_type = extras.getString("serving_type");
                pct = Double.valueOf(extras.getDouble("percentage")).floatValue();
                type = extras.getInt("drink_type");
            } catch (final Exception ex) {
            }
        }

        // The recorded amount is the serving scaled by its factor; for example, 250 × 0.5 records
        // 125. With "oz", both values are converted to ml before they are stored or recorded.
        float final_serving_size = amt * pct;
        if (serving_type.equals("oz")) {
            final_serving_size = AppUtils.ozToMl(final_serving_size).floatValue();
            amt = AppUtils.ozToMl(amt).floatValue();
        }
        AppUtils.setServingSize(ctxt, amt);
        AppUtils.setServingSizePercentage(ctxt, pct);
        AppUtils.setDrinkType(ctxt, type);

        db.insertRegistry(final_serving_size, 0, amt, type);


        //Update Widgets
        final AppWidgetManager manager = AppWidgetManager.getInstance(ctxt);
        final ComponentName myWidget = new ComponentName(ctxt, AqualertWidgetProvider.class);
        final ComponentName myShortWidget = new ComponentName(ctxt, AqualertWidgetShortProvider.class);
        final ComponentName mySmallWidget =
                new ComponentName(ctxt, AqualertWidgetSmallProvider.class);
        final int[] allWidgetIds = manager.getAppWidgetIds(myWidget);
        final int[] allShortWidgetIds = manager.getAppWidgetIds(myShortWidget);
        final int[] allSmallWidgetIds = manager.getAppWidgetIds(mySmallWidget);

        // Recomputed after the insert: index 0 holds the total, 1 the goal and 2 the percentage of
        // the goal.
        final Object[] values = AppUtils.getProgress(ctxt, 0);

        final Double total = (Double) values[0];
        final double goal = (Double) values[1];
        final double totalPercentage = (Double) values[2];
        // update firebase
        if (AppUtils.isInChallenge(ctxt)) {
            final FirebaseAuth mAuth = FirebaseAuth.getInstance();
            AppUtils.syncChallengeProgress(ctxt, mAuth, total, previousTotal);
        }

        // Each widget kind is rebuilt from the new progress and pushed to all of its instances
        // through its provider component.
        final RemoteViews views =
                AppUtils.buildWidgetViews(ctxt, totalPercentage, total, goal, allWidgetIds, true);
        manager.updateAppWidget(myWidget, views);
        manager.updateAppWidget(myShortWidget,
                AppUtils.buildShortWidgetViews(ctxt, total, allShortWidgetIds, true));
        manager.updateAppWidget(mySmallWidget,
                AppUtils.buildSmallWidgetViews(ctxt, total, allSmallWidgetIds, true));

        if (PreferenceManager.getDefaultSharedPreferences(ctxt).getBoolean("sound_enabled", true)) {
            final AudioManager audio = (AudioManager) ctxt.getSystemService(Context.AUDIO_SERVICE);

            // The sound plays in both normal and vibrate modes; only silent mode suppresses it.
            if (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                final MediaPlayer mPlayer = MediaPlayer.create(ctxt, R.raw.drink);

                if (mPlayer != null) {
                    mPlayer.start();
                    // The player releases itself once playback ends, because no reference to it is
                    // kept.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mp) {
                            if (mp != null) {
                                mp.release();
                            }
                        }
                    });
                }
            }
        }
    }
}
