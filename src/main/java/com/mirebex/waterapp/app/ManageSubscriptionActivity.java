/*
 * Shows the current subscription and lets the user go back or open the cancellation page. onCreate
 * binds tv_hd_1 through ButterKnife, passes both button ids to findClickableView and shows the
 * price line only for the monthly plan. The cancel button opens SkuConfig.subscriptionUrl and then
 * closes the screen.
 */
package com.mirebex.waterapp.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.billing.SkuConfig;
import butterknife.BindView;
import butterknife.ButterKnife;

public class ManageSubscriptionActivity extends BaseActivity {


	/**
	 * ButterKnife.bind in onCreate fills this field, so it is null before that call.
	 */
	@BindView(R.id.tv_hd_1)
	TextView tv_hd_1;

    @Override
    public void onBackPressed(){
        onCloseRequested();
        finish();
    }
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_subscription);

        ButterKnife.bind(this);
        setupButtons();
        showSubscription();

    }
    private void setupButtons() {

        // The registered buttons are handled in onClick below, which switches on their ids.
        findClickableView(R.id.btn_back);
        findClickableView(R.id.btn_cancel_subscription);
    }
    
    private void onCloseRequested() {

    }
    private void showSubscription(){
    	tv_hd_1.setVisibility(View.GONE);
    	String skuPrice = AppUtils.getSubscriptionPrice(asActivity());
        String skuFrequency = AppUtils.getSubscriptionSku(asActivity());
    	// The price line appears only when both values are set and the sku equals
    	// unlimited_access_monthly, ignoring case; otherwise the header stays hidden.
    	if(skuPrice != null && skuFrequency != null && skuFrequency.equalsIgnoreCase("unlimited_access_monthly")){
    		tv_hd_1.setText("Your present Subscription is " + skuPrice + " per month");
    		tv_hd_1.setVisibility(View.VISIBLE);
    	}
    }
    
    private void cancelSubscription(){
    	AppUtils.openUrl(asActivity(), SkuConfig.subscriptionUrl);
        close();
    }

    @Override
    public void onClick(final View view) {
        final int viewId = view.getId();

        switch (viewId) {
            case R.id.btn_back:
            	onCloseRequested();
                close();
                break;
            case R.id.btn_cancel_subscription:
                cancelSubscription();
                break;
            default:
                break;
        }
    }
}
