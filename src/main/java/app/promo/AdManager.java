/*
 * Static holder for the app's AdMob ads: per-screen top and bottom banners, challenge image slots,
 * one interstitial and one rewarded video ad, all kept in static fields and indexed by a screen
 * number. initMobileAds, initInterstitial and initRewardedAd must run before the matching load or
 * show calls. Until then those calls do nothing, except showInterstitialThen, which runs its
 * action directly. A top-banner load can chain an interstitial load once the banner succeeds or
 * fails. showInterstitialThen parks an action code in pendingAction for the interstitial's close
 * listener to run. Premium users skip rewarded-ad handling.
 */
package app.promo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.mirebex.waterapp.app.AppUtils;
import com.mirebex.waterapp.app.Home;
import com.mirebex.waterapp.app.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdManager {
    public static void onBundleEvent(Bundle savedInstanceState, AppCompatActivity activity, int selectedIndex){

    }

    /**
     * Shows the rewarded ad only once it exists and has finished loading; otherwise the call has
     * no effect.
     */
    public static void onRewardedResume() {
        if(rewardedAd != null) {
            if (rewardedAd.isLoaded()){
                rewardedAd.show();
            }
        }
    }

    public static void initRewardedAd(Context context){
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        // The context itself must implement RewardedVideoAdListener, since it is cast to receive
        // the ad's callbacks; any other context throws ClassCastException.
        rewardedAd.setRewardedVideoAdListener((RewardedVideoAdListener)context);
    }

    /**
     * Shared between showInterstitialThen, which sets it, and the interstitial close listener,
     * which runs and then clears it; 0 means nothing to run.
     */
    private static int pendingAction = 0;
    public static void handleAction(int type, Context context) {
        // Premium users return before any rewarded-ad work, so for them no ad is loaded, resumed
        // or paused here.
        if(AppUtils.isPremium(context)) return;

        switch (type){
            case 1:{
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    rewardedAd.destroy(context);
                } else {
                    loadRewardedAd();
                }
            }break;
            // Types 2 and 3 forward resume and pause to the rewarded ad, each only when it exists;
            // a type outside 1 to 3 falls through the switch with no effect.
            case 2: {
                if(rewardedAd != null) {
                    rewardedAd.resume(context);
                }
            }break;
            case 3: {
                if(rewardedAd != null){
                    rewardedAd.pause(context);
                }
            }break;
        }
    }

    private static RewardedVideoAd rewardedAd;
    /**
     * Seven slots indexed by screen number, paired with topBannerIds by position; indices 1, 3, 4
     * and 5 carry 0 rather than a layout id.
     */
    private static AdView[] topBanners = new AdView[7];
    private static int[] topBannerIds = {R.id.google_ads_adview_top_home, 0, R.id.google_ads_adview_top_serving, 0, 0, 0, R.id.google_ads_adview_top_more};

    /**
     * Only screen 0 has a bottom banner; any other index throws ArrayIndexOutOfBoundsException,
     * which the bottom-banner hide and load methods catch.
     */
    private static AdView[] bottomBanners = new AdView[1];
    private static int[] bottomBannerIds = {R.id.google_ads_adview_bottom_home};

    /**
     * Two slots each, filled by showTopChallenge and showBottomChallenge; the icon setters skip a
     * slot that is still null.
     */
    private static ImageView[] topChallengeImages = new ImageView[2];
    private static int[] topChallengeIds = {R.id.challenge_ads_adview_top_home, R.id.challenge_ads_adview_top_more};

    private static ImageView[] bottomChallengeImages = new ImageView[2];
    private static int[] bottomChallengeIds = {R.id.challenge_ads_adview_bottom_home, R.id.challenge_ads_adview_bottom_more};


    private static InterstitialAd interstitialAd;

    /**
     * Drops the cached view so the next hideTopBanner call looks the id up again in the activity
     * it is given.
     */
    public static void clearTopBanner(int numScreen){
        topBanners[numScreen] = null;
    }

    public static void onAdEvent(int numScreen) {
    }

    private static int getIconResource(Context context, boolean flip){
        // The top icon takes entry 1 and the bottom icon entry 0 of AppUtils.getChallengeIcons().
        return AppUtils.getChallengeIcons()[flip?1:0];
    }

    public static void hideBottomBanner(Activity context, int numScreen) {
        try {
            // Prefers the view cached by loadBottomBanner and falls back to a lookup by id in the
            // given activity; any exception is logged and the banner is left as it was.
            if(bottomBanners[numScreen] != null)
                bottomBanners[numScreen].setVisibility(View.GONE);
            else
                context.findViewById(bottomBannerIds[numScreen]).setVisibility(AdView.GONE);
        } catch (Exception e){
            Log.d("AD_ERROR", e.getMessage());
        }
    }

    public static void hideTopBanner(Activity context, int numScreen) {
        try {
            if (topBanners[numScreen] != null)
                topBanners[numScreen].setVisibility(AdView.GONE);
            else
                context.findViewById(topBannerIds[numScreen]).setVisibility(AdView.GONE);
        } catch (Exception e){
            Log.d("AD_ERROR", e.getMessage());
        }
    }

    public static void initMobileAds(Context context) {
        // The AdMob app id comes from the ad_app_id string resource.
        MobileAds.initialize(context, context.getResources().getString(R.string.ad_app_id));
    }

    public static void onAppCreated(Application app) {
    }

    public static boolean isInterstitialReady(){
        return (interstitialAd != null && interstitialAd.isLoaded());
    }
    public static void showBottomChallenge(Activity activity, int numScreen) {
        // Caches the found view so the icon setters can reach it later; there is no try block, so
        // a bad index or missing view throws to the caller.
        bottomChallengeImages[numScreen] = activity.findViewById(bottomChallengeIds[numScreen]);
        bottomChallengeImages[numScreen].setVisibility(View.VISIBLE);
    }

    public static void showTopChallenge(Activity activity, int numScreen) {
        topChallengeImages[numScreen] = activity.findViewById(topChallengeIds[numScreen]);
        topChallengeImages[numScreen].setVisibility(View.VISIBLE);
    }

    public static void loadTopBanner(final Activity activity, final int numScreen, boolean withInterstitial) {
        try {
            // Caches the view for hideTopBanner, then requests an ad marked for one test device
            // and makes the view visible; any exception, such as a missing view, is logged and
            // skipped.
            topBanners[numScreen] = activity.findViewById(topBannerIds[numScreen]);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("EF7034476723E5154E5F5C5333D099CD").build();
            topBanners[numScreen].loadAd(adRequest);
            topBanners[numScreen].setVisibility(View.VISIBLE);
            // With withInterstitial set, the interstitial load waits for the banner's outcome:
            // both a loaded and a failed banner call loadInterstitial.
            if(withInterstitial) {
                topBanners[numScreen].setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d("LOGTIMER", "Banner Top Loaded: " + Constants.firstValue);
                        loadInterstitial();
                    }

                    @Override
                    public void onAdFailedToLoad(int param) {
                        Log.d("LOGTIMER", "Banner Bottom Loaded: " + param + " " + Constants.secondValue);
                        loadInterstitial();
                    }
                });
            }
        }catch (Exception e){
            Log.d("AD_ERROR", e.getMessage());
        }
    }

    public static void loadBottomBanner(final Activity activity, final int numScreen) {
        try {
            // The bottom banner is made visible before its request is sent, and its listener only
            // logs; exceptions here are caught without logging.
            bottomBanners[numScreen] = activity.findViewById(bottomBannerIds[numScreen]);
            bottomBanners[numScreen].setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("EF7034476723E5154E5F5C5333D099CD").build();
            bottomBanners[numScreen].loadAd(adRequest);
            bottomBanners[numScreen].setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d("LOGTIMER", "Banner Bottom Loaded: " + Constants.secondValue);
                }
            });
        }catch (Exception e){

        }
    }

    public static void loadInterstitial() {
        // Requests an ad only when the interstitial exists and is neither loading nor loaded, so
        // the repeated calls from banner callbacks, the close listener and showInterstitial never
        // stack requests.
        if(interstitialAd!= null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()){
            interstitialAd.loadAd(new AdRequest.Builder()
                    .addTestDevice("EF7034476723E5154E5F5C5333D099CD").build());
            Log.d("INTERSTITIAL", "loading.. ");
        }
    }

    public static void onLevelEvent(int level){

    }

    /** Forgets the challenge images held for screen numScreen (0 home, 1 more), so the next screen finds its own. */
    public static void clearChallengeImages(int numScreen) {
        topChallengeImages[numScreen] = null;
        bottomChallengeImages[numScreen] = null;
    }

    public static void loadRewardedAd(){
        // Does nothing until initRewardedAd has created the ad instance.
        if(rewardedAd != null) {
            rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                    new AdRequest.Builder().build());
        }
    }

    public static void onStringEvent(String rewardKey, int param2, Context context, int param4, int rewardIndex){

    }

    /**
     * The listener keeps this context and casts it to Home for actions 1 to 3 and to Activity for
     * action 4, so it must be the Home screen.
     */
    public static void initInterstitial(final Context context){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.ad_unit_id_grande));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("INTERSTITIAL", "onAdFailedToLoad " + errorCode);
            }

            @Override
            public void onAdClosed() {
                // Runs the action that showInterstitialThen parked before the ad was shown, so the
                // user's request completes only after they close the ad.
                if(pendingAction == 1) //go premium
                    AppUtils.goPremium((Home)context, AppUtils.getCurrent());
                else if (pendingAction == 2) //sign me in
                    ((Home)context).openStoreSignIn();
                else if (pendingAction == 3) //restore
                    ((Home)context).confirmRestore();
                else if (pendingAction == 4){ //recreate
                    ((Activity)context).finish();
                    // Finishing first, then starting Home with the AppUtils.getCurrent() value and
                    // showMessage false, replaces this screen with a fresh instance.
                    Intent intent = new Intent(context, Home.class);
                    intent.putExtra("current", AppUtils.getCurrent());
                    intent.putExtra("showMessage", false);
                    context.startActivity(intent);
                }

                // Clearing the code keeps a later close of an ad shown by showInterstitial from
                // repeating this action; the load call readies the next interstitial.
                pendingAction = 0; //no hay adicional
                loadInterstitial();
            }

            @Override
            public void onAdLoaded() {
                Log.d("INTERSTITIAL", "loaded!!");
            }
        });
    }


    public static void setBottomChallengeIcon(Activity activity, int numScreen) {
        // A null slot means the matching show call has not run yet, and the call then has no
        // effect.
        if(bottomChallengeImages[numScreen] != null) {
            int resource = getIconResource(activity, false);
            bottomChallengeImages[numScreen].setImageResource(resource);
        }
    }

    public static void setTopChallengeIcon(Activity activity, int numScreen) {
        if(topChallengeImages[numScreen] != null) {
            int resource = getIconResource(activity, true);
            topChallengeImages[numScreen].setImageResource(resource);
        }
    }


    public static void onTopBannerHidden(int numScreen)
    {
    }

    public static void onBottomBannerHidden(int numScreen)
    {
    }

    public static void onTopChallengeHidden(int numScreen) {
    }
    public static void onBottomChallengeHidden(int numScreen) {
    }

    public static void showInterstitial() {
        // Shows a loaded ad; otherwise starts a load so a later call can show one, leaving
        // pendingAction untouched.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            Log.d("INTERSTITIAL", "show!");
        } else {
            loadInterstitial();
        }
    }
    public static void showInterstitialThen(final Context context, final int action) {
        // Stores the code before showing so the close listener can run it. With no loaded ad, the
        // same branch table runs at once. For example, action 2 opens store sign-in immediately,
        // the code returns to 0 and a load starts. New action codes must be added here and in the
        // close listener alike.
        pendingAction = action;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Log.d("INTERSTITIAL", "show after action!");
            interstitialAd.show();
        } else {
            Log.d("INTERSTITIAL", "no hay aviso!");
            if (action == 1) //go premium
                AppUtils.goPremium((Home)context, AppUtils.getCurrent());
            else if (action == 2) //sign me in
                ((Home)context).openStoreSignIn();
            else if (action == 3) //restore
                ((Home)context).confirmRestore();
            else if (action == 4) { //recreate
                ((Activity) context).finish();
                Intent intent = new Intent(context, Home.class);
                intent.putExtra("current", AppUtils.getCurrent());
                intent.putExtra("showMessage", false);
                context.startActivity(intent);
            }
            pendingAction = 0; //no hay adicional
            loadInterstitial();
        }
    }


}
