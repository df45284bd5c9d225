/*
 * Builds the More preference list inside the More activity. onCreate inflates more_preferences,
 * drops the biuld_syle category, styles titles with spans, wires click listeners that open
 * AppUtils pages and shows the app version. onViewCreated keeps the root view and replaces the
 * default divider with DividerDecoration. Every onResume reapplies the background, title styles
 * and gift entry, so theme and gift state follow the latest values. The gift entry is added or
 * removed according to free, challenge, premium and gift-flag state.
 */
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

import app.ui.DividerDecoration;

public class MoreFragment extends androidx.preference.PreferenceFragmentCompat
        implements  AdapterView.OnItemClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    
    /**
     * Assigned in onViewCreated and read in onResume, so onViewCreated has to run before onResume.
     */
    private View rootView;
    /**
     * Kept from setupPreferences so onResume can rerun the gift setup; it may be null, which
     * setupGiftPreference checks.
     */
    private Preference giftPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                 
        // The preferences are inflated here, not in the empty onCreatePreferences, and
        // setupPreferences must come after this because each of its findPreference calls needs
        // this tree.
        addPreferencesFromResource(R.xml.more_preferences);
        setupPreferences();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * No preference change is handled; the only other use of this listener is the unregistration
     * in onPause.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences p, String s) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This only requests a collection, and the VM may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
        
    }
    @Override
    public void onResume() {

        super.onResume();
        // This is reapplied on each resume so the background matches the color AppUtils returns at
        // that moment.
        rootView.setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));


        // Each title string comes fresh from resources, so spans from earlier resumes are not
        // carried over.
        styleTitles();
        setupGiftPreference(giftPreference);

    }
    private void styleTitles(){
        // getDimension returns pixels as a float and the cast truncates it, so 16.8 becomes 16.
        int listPreferenceTitleSize = (int)getResources().getDimension(R.dimen.list_preference_title);

        // findPreference returns null when a key is missing, and the setTitle calls below would
        // then throw.
        final PreferenceCategory moreCategory = findPreference("more_category");
        SpannableString moreCategoryString =
                new SpannableString(getString(R.string.more));
        // The category title takes the theme background color, while the four item titles below
        // get only the size span.
        moreCategoryString.setSpan(new ForegroundColorSpan(AppUtils.getBackgroundColor(getActivity())), 0, moreCategoryString.length(), 0);

        moreCategory.setTitle(moreCategoryString);

        Preference version = findPreference("version");
        SpannableString versionString1 =
                new SpannableString(getString(R.string.version));
        versionString1.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, versionString1.length(), 0);

        version.setTitle(versionString1);

        Preference disclaimer = findPreference("disclaimer");
        SpannableString stringDisclaimer =
                new SpannableString(getString(R.string.disclaimer_title));
        stringDisclaimer.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, stringDisclaimer.length(), 0);

        disclaimer.setTitle(stringDisclaimer);

        Preference doYouFind = findPreference("do_you_find");
        SpannableString doYouFindString =
                new SpannableString(getString(R.string.do_you_find));
        doYouFindString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, doYouFindString.length(), 0);

        doYouFind.setTitle(doYouFindString);

        Preference wantToKnow = findPreference("want_to_know");
        SpannableString wantToKnowString =
                new SpannableString(getString(R.string.want_to_know));
        wantToKnowString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, wantToKnowString.length(), 0);

        wantToKnow.setTitle(wantToKnowString);
    }

    /**
     * Left empty because onCreate loads the preference XML itself.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }
    /**
     * The gift branch applies only to unsubscribed, unrestricted full-version users whose first
     * gift flag is set; every other case goes to the removePreference path.
     */
    private void setupGiftPreference(Preference preference){

        // The host must be More: otherwise this cast throws, and the gift click also reads its
        // selectedIndex.
        final More activity = (More)getActivity();
        final PreferenceCategory moreCategory = findPreference("more_category");
        if(AppUtils.isFreeVersion() && !AppUtils.isInChallenge(getActivity()) && !AppUtils.isPremium(getActivity())) {

            int listPreferenceTitleSize = (int) getResources().getDimension(R.dimen.list_preference_title);

            // This is looked up fresh on each call, so it shows whether an earlier call already
            // added or removed the entry.
            Preference gift = findPreference("your_gift");
            // Index 0 of getGiftFlags controls the entry; when it is false, an existing entry is
            // removed.
            if(AppUtils.getGiftFlags(activity)[0]){
                // addPreference is called only when no your_gift entry is found, so the repeated onResume calls
                // don't repeat it while the entry is present.
                if (gift == null) {
                    moreCategory.addPreference(preference);
                }
                SpannableString giftString =
                        new SpannableString(getString(R.string.your_gift));
                giftString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, giftString.length(), 0);

                preference.setTitle(giftString);

                // The listener is set again on each call and replaces the previous one.
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preferenceSelected) {
                        // The hosting More screen's selectedIndex is passed along with the
                        // activity.
                        AppUtils.openGift(activity, activity.selectedIndex);
                        return true;
                    }
                });
            } else {
                // No your_gift entry is on screen, so there is nothing to remove.
                if(gift == null){
                    return;
                }
                moreCategory.removePreference(preference);
            }
        } else {
            // A null stored preference means the XML had no your_gift entry at setup, so nothing
            // is removed.
            if(preference == null) return;
            moreCategory.removePreference(preference);
        }
    }
    private void setupPreferences() {
    
        // The context is taken once here and captured by all the click listeners below.
        final Context context = getActivity();
        int listPreferenceTitleSize = (int)getResources().getDimension(R.dimen.list_preference_title);

        PreferenceCategory modePreference = (PreferenceCategory)
                findPreference("biuld_syle");
        // The category is removed only when the XML defines it, since findPreference returns null
        // otherwise.
        if (modePreference != null){
            getPreferenceScreen().removePreference(modePreference);
        }





        final PreferenceCategory moreCategory = findPreference("more_category");
        SpannableString moreCategoryString =
                new SpannableString(moreCategory.getTitle());
        moreCategoryString.setSpan(new ForegroundColorSpan(AppUtils.getBackgroundColor(context)), 0, moreCategoryString.length(), 0);
        moreCategory.setTitle(moreCategoryString);

        // Returning true tells the framework that the click was handled.
        Preference.OnPreferenceClickListener doYouFindClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppUtils.openDoYouFind(context);
                return true;
            }
        };

        

        Preference doYouFind = findPreference("do_you_find");

        doYouFind.setOnPreferenceClickListener(doYouFindClickListener);
        SpannableString doYouFindString =
                new SpannableString(doYouFind.getTitle());
        doYouFindString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, doYouFindString.length(), 0);

        doYouFind.setTitle(doYouFindString);

        Preference.OnPreferenceClickListener wantToKnowClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppUtils.openWantToKnow(context);
                return true;
            }
        };
        Preference wantToKnow = findPreference("want_to_know");

        wantToKnow.setOnPreferenceClickListener(wantToKnowClickListener);
        SpannableString wantToKnowString =
                new SpannableString(wantToKnow.getTitle());
        wantToKnowString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, wantToKnowString.length(), 0);

        wantToKnow.setTitle(wantToKnowString);

        Preference.OnPreferenceClickListener disclaimerClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                AppUtils.openDisclaimer(context);

                return true;
            }
        };
        
        Preference disclaimer = findPreference("disclaimer");
        disclaimer.setOnPreferenceClickListener(disclaimerClickListener);
        SpannableString disclaimerString =
                new SpannableString(disclaimer.getTitle());
        disclaimerString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, disclaimerString.length(), 0);

        disclaimer.setTitle(disclaimerString);

        PackageInfo pInfo;
        // If the package lookup fails, the version entry keeps its plain title and gets no
        // summary; only NameNotFoundException is caught.
        try {
            final Preference version = findPreference("version");

            // Flags 0 ask for basic package info, which is enough to read versionName.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // The summary shows the installed package's versionName.
            version.setSummary(pInfo.versionName);

            SpannableString versionString =
                    new SpannableString(version.getTitle());
            versionString.setSpan(new AbsoluteSizeSpan(listPreferenceTitleSize), 0, versionString.length(), 0);

            version.setTitle(versionString);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         // Stored so that later onResume calls rerun the gift setup against this same preference.
         giftPreference = findPreference("your_gift");
        // The first run of the gift logic happens during onCreate, before any onResume.
        setupGiftPreference(giftPreference);

    }
   

    /**
     * No item-click handling happens here; clicks go through each preference's own listener.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for onResume, which sets the theme background on it.
        rootView = view;

        // setDivider(null) removes the built-in divider, so the lines come only from
        // DividerDecoration.
        getListView().addItemDecoration(new DividerDecoration(getContext()));
        setDivider(null);

    }
}
