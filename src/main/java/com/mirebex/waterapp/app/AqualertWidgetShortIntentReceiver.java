/*
 * Handles a drink button tapped on the short widget. Free installs that are not premium and not in
 * a challenge only get the serving size, ratio and drink type stored and Home opened. Others, when
 * the action is ACTION_APPWIDGET_UPDATE, log the drink to WaterDatabase and store the same
 * settings. They then sync an active challenge with the old and new totals and redraw
 * AqualertWidgetShortProvider widgets through buildShortWidgetViews, which takes only the new
 * total.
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

public class AqualertWidgetShortIntentReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, Intent intent) {
        // Each extra must hold a number, since Float and Integer parse them below and throw on
        // null or bad text.
        String drink = intent.getStringExtra("ACTION_BUTTON");
        String servingSize = intent.getStringExtra("ACTION_BUTTON_SERVING_SIZE");
        String drinkType = intent.getStringExtra("ACTION_BUTTON_DRINK_TYPE");

        Log.d("Widget\u00a0broadcast", " drink " + drink);
        int [] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        if (AppUtils.isFreeVersion() && !AppUtils.isInChallenge(context) && !AppUtils.isPremium(context)){
            AppUtils.setServingSize(context, new Float(servingSize));
            // Ratio of the tapped amount to the serving size, e.g. 250 over 500 gives 0.5.
            AppUtils.setServingSizePercentage(context, new Float (drink)/ new Float(servingSize));
            AppUtils.setDrinkType(context, new Integer(drinkType));


            Intent logIntent = new Intent(context, Home.class);
            logIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            logIntent.putExtra("isFirstTime", false);
            logIntent.putExtra("showMessage", false);
            context.startActivity(logIntent);
        } else {

            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

                // Total before the insert, kept as previousVolume for the challenge sync.
                Object[] returnValue = AppUtils.getProgress(context, 0);
                Double previousVolume = (Double) returnValue[0];

                WaterDatabase db = new WaterDatabase(context);

                // We create the values and we insert into the DB
                db.insertRegistry(new Float (drink), ActionCounter.getCounter(), new Float (servingSize), new Integer(drinkType) );

                AppUtils.setServingSize(context, new Float(servingSize));
                AppUtils.setServingSizePercentage(context, new Float (drink)/ new Float(servingSize));
                AppUtils.setDrinkType(context, new Integer(drinkType));

                ComponentName thisWidget = new ComponentName(context,
                        AqualertWidgetShortProvider.class);
                RemoteViews updateViews;
                // Read again after the insert; only slot 0, the new total, is passed on to
                // buildShortWidgetViews.
                Object[] operationValues = AppUtils.getProgress(context, 0);
                Double sum = (Double) operationValues[0];

                if (AppUtils.isInChallenge(context)) {
                    AppUtils.syncChallengeProgress(context, FirebaseAuth.getInstance(), sum, previousVolume);
                }
                updateViews = AppUtils.buildShortWidgetViews(context, sum.doubleValue(), appWidgetIds, false);

                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

                // Applies the views to all instances of the short widget provider.
                widgetManager.updateAppWidget(thisWidget, updateViews);
            }
        }
    }

}
