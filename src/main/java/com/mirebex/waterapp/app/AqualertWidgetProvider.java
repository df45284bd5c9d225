/*
 * Draws the large widget when the system requests an update. It reads today's total, goal and
 * percentage from AppUtils.getProgress, builds one RemoteViews from them, makes the glass open
 * Home and applies those views to every widget id passed in.
 */
package com.mirebex.waterapp.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class AqualertWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        Log.d("Widget install", "AqualertWidgetProvider Inside Widget ");

        Object[] returnValue = AppUtils.getProgress(context, 0);
        Double sum = (Double) returnValue [0];

        double goal = (double) returnValue [1];
        double percent = (double) returnValue [2];

        // An explicit mutability flag such as FLAG_IMMUTABLE is required for PendingIntents when
        // targeting API 31 and up.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, Home.class), PendingIntent.FLAG_IMMUTABLE);

        RemoteViews updateViews;

        // One views object is built and shared by every id in the loop below.
        updateViews = AppUtils.buildWidgetViews(context, percent, sum, goal, appWidgetIds, true);
        updateViews.setOnClickPendingIntent(R.id.glass_main, pendingIntent);
        for (int i = 0; i < appWidgetIds.length; ++i) {
            Log.d("Widget install", "AqualertWidgetProvider Inside Widget " + i);
            appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
        }

    }

}
