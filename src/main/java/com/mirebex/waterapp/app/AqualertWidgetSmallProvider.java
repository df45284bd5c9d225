/*
 * Refreshes every small home-screen widget with today's intake: onUpdate reads the current amount
 * once, builds a single RemoteViews through buildSmallWidgetViews and applies it to each id the
 * system supplies.
 */
package com.mirebex.waterapp.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class AqualertWidgetSmallProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        Log.d("Widget install", "AqualertWidgetProvider Inside Widget 2");
        Double litersNow = (Double) AppUtils.getProgress(context, 0)[0];
        // The same view object is shared across the loop, so all ids show the same content; with
        // no ids, nothing is updated.
        RemoteViews simpleView = AppUtils.buildSmallWidgetViews(context, litersNow, appWidgetIds, true);
        for (int i = 0; i < appWidgetIds.length; i++) {
            Log.d("Widget install", "AqualertWidgetProvider Inside Widget 2 " + i);
            int widgetId = appWidgetIds[i];
            appWidgetManager.updateAppWidget(widgetId, simpleView);
        }
    }
}
