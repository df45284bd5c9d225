package com.mirebex.waterapp.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.promo.ActionCounter;

/** Where the tests of Home's pages start: the welcome seen, no first-use hint, today shown. */
final class TestStart {

    static SharedPreferences afterWelcome(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("welcome_shown", true).putBoolean("overlay_enabled", false).commit();
        ActionCounter.setEnabled(true);
        ActionCounter.reset();
        return prefs;
    }
}
