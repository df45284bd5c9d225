package com.mirebex.waterapp.app;

import android.content.Context;
import android.content.Intent;

public class GoogleFitReceiver extends o0.a_2 {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Does nothing unless Fit is enabled; only then is an intent aimed at Home handed on.
        if (AppUtils.isFitEnabled(context)) {
            o0.a_2.c(context, new Intent(context, Home.class));
        }
    }
}
