/*
 * Handles taps on the small widget's drink buttons, whose extras carry the added amount, serving
 * size and drink type as strings. Free users without premium only have these values saved as
 * preferences and are sent to Home. A widget-update broadcast from anyone else inserts the drink
 * into WaterDatabase, saves the same preferences, syncs challenge progress for premium users and
 * redraws the small widgets.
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

public class AqualertWidgetSmallIntentReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        String addedAmount = intent.getStringExtra("ACTION_BUTTON");
        String glassSize = intent.getStringExtra("ACTION_BUTTON_SERVING_SIZE");
        String drinkTypeString = intent.getStringExtra("ACTION_BUTTON_DRINK_TYPE");
        Log.d("Widget\u00a0broadcast", " drink " + addedAmount );
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);


        // Free non-premium users get no database entry here; FLAG_ACTIVITY_NEW_TASK is required
        // because a receiver's context starts activities outside any task.
        if(AppUtils.isFreeVersion() && !AppUtils.isPremium(context) && !AppUtils.isPremium(context)){
            AppUtils.setServingSize(context, new Float(glassSize));
            // The percentage is the added amount over the glass size, so 125 / 250 gives 0.5; a
            // null or non-numeric extra makes the Float constructor throw.
            AppUtils.setServingSizePercentage(context, new Float(addedAmount) / new Float(glassSize));
            AppUtils.setDrinkType(context, new Integer(drinkTypeString) );

            Intent intentNotice =  new Intent(context, Home.class);
            intentNotice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentNotice.putExtra("isFirstTime", false);
            intentNotice.putExtra("showMessage", false);
            context.startActivity(intentNotice);

        }  else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            // This is read before the insert so that syncChallengeProgress gets both totals, for
            // example 1.0 before and 1.25 after adding 0.25.
            Double litersBefore = (Double) AppUtils.getProgress(context, 0)[0];
            WaterDatabase mDb = new WaterDatabase(context);
            mDb.insertRegistry(new Float(addedAmount), ActionCounter.getCounter() , new Float(glassSize), new Integer(drinkTypeString) );

            AppUtils.setServingSize(context, new Float(glassSize));
            AppUtils.setServingSizePercentage(context, new Float(addedAmount) / new Float(glassSize));
            AppUtils.setDrinkType(context, new Integer(drinkTypeString) );

            // Updating by component name redraws every instance of the small provider, not only
            // the ids in the extra.
            ComponentName thisWidget = new ComponentName(context, AqualertWidgetSmallProvider.class);
            Double litersNow = (Double) AppUtils.getProgress(context, 0)[0];

            if(AppUtils.isPremium(context)) {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                AppUtils.syncChallengeProgress(context, mAuth, litersNow, litersBefore);
            }
            RemoteViews mViews = AppUtils.buildSmallWidgetViews(context, litersNow.doubleValue(), appWidgetIds, false);
            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            appManager.updateAppWidget(thisWidget, mViews);
        }
    }

}
