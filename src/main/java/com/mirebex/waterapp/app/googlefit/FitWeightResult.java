package com.mirebex.waterapp.app.googlefit;

import android.app.Activity;

import com.google.android.gms.common.api.Status;
import com.mirebex.waterapp.app.AppUtils;

import model.WeightEntry;

/**
 * Hands the weight that GoogleActivity read from Google Fit back to Home: the latest weight is
 * saved as the user's weight and GoogleActivity closes with RESULT_OK. With no weight in Fit, or a
 * failed read, it closes with RESULT_CANCELED, and Home turns Google Fit off.
 */
class FitWeightResult implements GoogleFitManager.ResultCallback<Iterable<WeightEntry>> {

    private final Activity activity;

    FitWeightResult(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Iterable<WeightEntry> entries) {
        for (WeightEntry entry : entries) {
            AppUtils.setFitWeight(activity, entry.weight);
            activity.setResult(Activity.RESULT_OK);
        }
        activity.finish();
    }

    @Override
    public void onFailure(Status status) {
        activity.finish();
    }
}
