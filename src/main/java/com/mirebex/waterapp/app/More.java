/*
 * Hosts the More screen with its close button and theme background. For free users without
 * premium, onCreate loads ad banners or, during a challenge, swaps them for challenge views.
 * onStart and onStop report hidden banners to AdManager, onResume reapplies the title, background
 * and challenge icons, and onDestroy clears the top banner outside challenges for non-premium
 * users.
 */
package com.mirebex.waterapp.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.promo.AdManager;

public class More extends BaseActivity{
    /**
     * This is public because MoreFragment's gift click passes it to AppUtils.openGift; it is also
     * the screen index given to AdManager.
     */
    public int selectedIndex = 1;
    /**
     * The top banner slot for this screen, used to load, hide and clear it.
     */
    private int topBannerScreen = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more);

        if(AppUtils.isFreeVersion() && !AppUtils.isPremium(this)){
            if(!AppUtils.isInChallenge(this)) {
                AdManager.loadBottomBanner(this, 0);
                AdManager.loadTopBanner(this, topBannerScreen, false);
                AdManager.onBundleEvent(savedInstanceState, this, selectedIndex);
            } else {
                AdManager.hideTopBanner(this, topBannerScreen);
                AdManager.showTopChallenge(this, 1);
                AdManager.hideBottomBanner(this, 0);
                AdManager.showBottomChallenge(this, 1);

            }
        }
        ImageView imageView = findViewById(R.id.button_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });
        View root = findViewById(R.id.more_activity);
        root.setBackgroundColor(AppUtils.getBackgroundColor(this));

    }

    private void closeScreen(){
        close();
    }

    @Override
    public void onBackPressed(){
        closeScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart reports only the top banner; onStop reports the bottom banner or, in a
        // challenge, both challenge views.
        if(AppUtils.isFreeVersion()) {
            if (!AppUtils.isInChallenge(this) && !AppUtils.isPremium(this)) {
                AdManager.onTopBannerHidden(selectedIndex);

            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if(AppUtils.isFreeVersion() && !AppUtils.isPremium(this)) {
            if (!AppUtils.isInChallenge(this)) {
                AdManager.onBottomBannerHidden(selectedIndex);

            } else {
                AdManager.onBottomChallengeHidden(1);
                AdManager.onTopChallengeHidden(1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView titleView = findViewById(R.id.more_title);
        String newString = getString(R.string.more);
        titleView.setText(newString);
        View root = findViewById(R.id.more_activity);
        // This is reapplied on every resume so the background follows the current theme color.
        root.setBackgroundColor(AppUtils.getBackgroundColor(this));
        if(AppUtils.isInChallenge(this) && !AppUtils.isPremium(this)) {
            AdManager.setBottomChallengeIcon(this, 1);
            AdManager.setTopChallengeIcon(this, 1);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This is only a request, and the VM may ignore it.
        Runtime.getRuntime().gc();
        if (!AppUtils.isInChallenge(this) && !AppUtils.isPremium(this)) {
            AdManager.clearTopBanner(topBannerScreen);
        }
    }

}
