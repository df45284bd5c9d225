package com.mirebex.waterapp.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.ui2.DividerDecoration;

/**
 * Builds the More list from R.xml.more_preferences; the category title takes the theme colour,
 * entry titles a fixed size, and the gift entry follows the user's status.
 */
public class MoreFragment extends androidx.preference.d_2
        implements  AdapterView.OnItemClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    
    /**
     * Assigned in T0 and read in P0, so T0 has to run before P0.
     */
    private View rootView;
    /**
     * Kept from setupPreferences so P0 can rerun the gift setup; it may be null, which
     * setupGiftPreference checks.
     */
    private Preference giftPreference;

    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);
                 
        S1(R.xml.more_preferences);
        setupPreferences();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences p, String s) {

    }

    @Override
    public void z0() {
        super.z0();
        Runtime.getRuntime().gc();
    }

    @Override
    public void K0() {
        W1().l().unregisterOnSharedPreferenceChangeListener(this);
        super.K0();
        
    }
    /**
     * Runs on every return, so theme colour, titles and the gift entry are reapplied in case
     * status or theme changed meanwhile.
     */
    @Override
    public void P0() {

        super.P0();
        rootView.setBackgroundColor(AppUtils.getThemeColor(p()));


        styleTitles();
        setupGiftPreference(giftPreference);

    }
    /**
     * The int cast drops any fraction of the dimension, e.g. 16.5 becomes 16; AbsoluteSizeSpan
     * takes that value as pixels.
     */
    private void styleTitles(){
        int listPreferenceTitleSize = (int)R().getDimension(R.dimen.list_preference_title);

        final PreferenceCategory moreCategory = (PreferenceCategory) c("more_category");
        SpannableString moreCategoryString =
                new SpannableString(X(R.string.more));
        moreCategoryString.setSpan(new ForegroundColorSpan(AppUtils.getThemeColor(p())), 0, moreCategoryString.length(), 0);

        moreCategory.Z0(moreCategoryString);

        androidx.preference.g_2.b(p());
        Preference version = c("version");
        SpannableString versionString1 =
                new SpannableString(X(R.string.version));
        versionString1.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, versionString1.length(), 0);

        version.Z0(versionString1);

        Preference disclaimer = c("disclaimer");
        SpannableString stringDisclaimer =
                new SpannableString(X(R.string.disclaimer_title));
        stringDisclaimer.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, stringDisclaimer.length(), 0);

        disclaimer.Z0(stringDisclaimer);

        Preference doYouFind = c("do_you_find");
        SpannableString doYouFindString =
                new SpannableString(X(R.string.do_you_find));
        doYouFindString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, doYouFindString.length(), 0);

        doYouFind.Z0(doYouFindString);

        Preference want_to_know = c("want_to_know");
        SpannableString wantToKnowString =
                new SpannableString(X(R.string.want_to_know));
        wantToKnowString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, wantToKnowString.length(), 0);

        want_to_know.Z0(wantToKnowString);
    }

    @Override
    public void b2(Bundle bundle, String s) {

    }
    /**
     * The gift branch applies only to unsubscribed, unrestricted full-version users whose first
     * gift flag is set; every other case goes to the p1 path.
     */
    private void setupGiftPreference(Preference preference){

        // Assumes the host activity is More; any other host makes this cast fail.
        final More activity = (More)p();
        final PreferenceCategory moreCategory = (PreferenceCategory) c("more_category");
        if(AppUtils.isFullVersion() && !AppUtils.isSubscribed(p()) && !AppUtils.isRestricted(p())) {

            int listPreferenceTitleSize = (int) R().getDimension(R.dimen.list_preference_title);

            Preference gift = c("your_gift");
            if(AppUtils.getGiftFlags(activity)[0]){
                // h1 is called only when no your_gift entry is found, so the repeated P0 calls
                // don't repeat it while the entry is present.
                if (gift == null) {
                    moreCategory.h1(preference);
                }
                SpannableString stringDisclaimer =
                        new SpannableString(X(R.string.your_gift));
                stringDisclaimer.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, stringDisclaimer.length(), 0);

                preference.Z0(stringDisclaimer);

                preference.U0(new Preference.e_2() {
                    @Override
                    public boolean a(Preference preferenceSelected) {
                        // Reads selectedIndex from the activity at click time, not when the
                        // listener is set.
                        AppUtils.openGift(activity, activity.selectedIndex);
                        return true;
                    }
                });
            } else {
                // No your_gift entry found means there is nothing to act on.
                if(gift == null){
                    return;
                }
                moreCategory.p1(preference);
            }
        } else {
            // A null preference means setupPreferences found no your_gift entry.
            if(preference == null) return;
            moreCategory.p1(preference);
        }
    }
    private void setupPreferences() {
    
        final Context context = p();
        int listPreferenceTitleSize = (int)R().getDimension(R.dimen.list_preference_title);

        // Key is used exactly as written; the category is passed on only if it is found.
        PreferenceCategory modePreference = (PreferenceCategory)
                c("biuld_syle");
        if (modePreference != null){
            X1().p1(modePreference);
        }





        final PreferenceCategory moreCategory = (PreferenceCategory) c("more_category");
        SpannableString moreCategoryString =
                new SpannableString(moreCategory.R());
        moreCategoryString.setSpan(new ForegroundColorSpan(AppUtils.getThemeColor(context)), 0, moreCategoryString.length(), 0);
        moreCategory.Z0(moreCategoryString);

        Preference.e_2 doYouFindClickListener = new Preference.e_2() {
            @Override
            public boolean a(Preference preference) {
                AppUtils.openDoYouFind(context);
                return true;
            }
        };

        

        Preference doYouFind = c("do_you_find");

        doYouFind.U0(doYouFindClickListener);
        SpannableString doYouFindString =
                new SpannableString(doYouFind.R());
        doYouFindString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, doYouFindString.length(), 0);

        doYouFind.Z0(doYouFindString);

        Preference.e_2 wantToKnowClickListener = new Preference.e_2() {
            @Override
            public boolean a(Preference preference) {
                AppUtils.openWantToKnow(context);
                return true;
            }
        };
        Preference want_to_know = c("want_to_know");

        want_to_know.U0(wantToKnowClickListener);
        SpannableString wantToKnowString =
                new SpannableString(want_to_know.R());
        wantToKnowString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, wantToKnowString.length(), 0);

        want_to_know.Z0(wantToKnowString);

        Preference.e_2 disclaimerClickListener = new Preference.e_2() {
            @Override
            public boolean a(Preference preference) {

                AppUtils.openDisclaimer(context);

                return true;
            }
        };
        
        Preference disclaimer = c("disclaimer");
        disclaimer.U0(disclaimerClickListener);
        SpannableString disclaimerString =
                new SpannableString(disclaimer.R());
        disclaimerString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, disclaimerString.length(), 0);

        disclaimer.Z0(disclaimerString);

        PackageInfo pInfo;
        // If the package lookup throws, the version entry keeps its unstyled title and only a
        // stack trace is printed.
        try {
            final Preference version = c("version");

            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            version.W0(pInfo.versionName);

            SpannableString versionString =
                    new SpannableString(version.R());
            versionString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, versionString.length(), 0);

            version.Z0(versionString);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         // Stored so that later P0 calls rerun the gift setup against this same preference.
         giftPreference = c("your_gift");
        setupGiftPreference(giftPreference);

    }
   

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        
    }

    @Override
    public void T0(View view, Bundle savedInstanceState) {
        super.T0(view, savedInstanceState);
        // Kept for P0, which sets the theme background on it.
        rootView = view;

        V1().h(new DividerDecoration(x()));
        i2(null);

    }
}
