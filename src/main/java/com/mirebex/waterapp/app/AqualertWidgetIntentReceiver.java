/*
 * Handles a drink button tapped on the large widget. For free installs that are neither premium
 * nor in a challenge, it only stores the tapped serving and drink type and opens Home. Otherwise,
 * for ACTION_APPWIDGET_UPDATE broadcasts, it records the drink in WaterDatabase, stores the same
 * settings, pushes the change to an active challenge and redraws the AqualertWidgetProvider
 * widgets. Progress is read both before and after the insert, so the challenge sync receives the
 * old and the new volume.
 */
package com.mirebex.waterapp.app;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.auth.FirebaseAuth;

import app.db.WaterDatabase;
import app.promo.ActionCounter;

public class AqualertWidgetIntentReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, Intent intent) {
        // All three extras arrive as strings and are parsed with Float and Integer below, so a
        // missing or non-numeric value throws.
        String drink = intent.getStringExtra("ACTION_BUTTON");
        String servingSize = intent.getStringExtra("ACTION_BUTTON_SERVING_SIZE");
        String drinkType = intent.getStringExtra("ACTION_BUTTON_DRINK_TYPE");

        Log.d("Widget\u00a0broadcast", " drink " + drink);
        int [] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        if (AppUtils.isFreeVersion() && !AppUtils.isInChallenge(context) && !AppUtils.isPremium(context)){
            AppUtils.setServingSize(context, new Float(servingSize));
            // Stored as the drink amount relative to the serving size, e.g. drink "250" with
            // serving "500" gives 0.5.
            AppUtils.setServingSizePercentage(context, new Float (drink)/ new Float(servingSize));
            AppUtils.setDrinkType(context, new Integer(drinkType));

            Intent logIntent = new Intent(context, Home.class);
            logIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            logIntent.putExtra("isFirstTime", false);
            logIntent.putExtra("showMessage", false);
            context.startActivity(logIntent);
        } else {

            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

                // Read before the insert, so previousVolume is the total without this drink.
                Object[] returnValue = AppUtils.getProgress(context, 0);
                Double previousVolume = (Double) returnValue[0];

                WaterDatabase db = new WaterDatabase(context);

                // We create the values and we insert into the DB
                db.insertRegistry(new Float (drink), ActionCounter.getCounter(), new Float (servingSize), new Integer(drinkType) );

                AppUtils.setServingSize(context, new Float(servingSize));
                AppUtils.setServingSizePercentage(context, new Float (drink)/ new Float(servingSize));
                AppUtils.setDrinkType(context, new Integer(drinkType));

                ComponentName thisWidget = new ComponentName(context,
                        AqualertWidgetProvider.class);
                RemoteViews updateViews;
                // getProgress is read again after the insert and gives the new total, goal and
                // percentage in slots 0, 1 and 2.
                Object[] operationValues = AppUtils.getProgress(context, 0);
                Double sum = (Double) operationValues[0];
                double goal = (double) operationValues[1];
                double percent = (double) operationValues[2];

                if (AppUtils.isInChallenge(context)) {
                    AppUtils.syncChallengeProgress(context, FirebaseAuth.getInstance(), sum, previousVolume);
                }

                updateViews = AppUtils.buildWidgetViews(context, percent, sum, goal, appWidgetIds, false);

                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

                // Updating by ComponentName applies the same views to all instances of this widget
                // provider.
                widgetManager.updateAppWidget(thisWidget, updateViews);
            }
        }
    }

}
