/*
 * Offers the monthly subscription and leaves for Home as soon as a purchase is found. Room
 * LiveData of SKUs joined with their purchases feeds onSkuDetailsChanged, which refreshes the
 * price text and then checks the purchases. Both the restore and subscribe buttons launch the
 * store billing flow for the same monthly SKU. Whatever the purchase produces reaches this screen
 * only through that LiveData, and the observer is removed in onDestroy.
 */
package com.mirebex.waterapp.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.SkuDetails;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.mirebex.waterapp.app.room.database.AppDatabase;
import com.mirebex.waterapp.app.room.entity.BillingSkuDetails;
import com.mirebex.waterapp.app.room.entity.SkuWithPurchases;

import app.promo.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SubscriptionActivity extends BaseActivity {
    /**
     * Working copy of the latest non-empty emission. The price text, the purchase check and the
     * SKU lookup all read from this list.
     */
    private List<SkuWithPurchases> skuDetailsList = new ArrayList<>();

    /**
     * Set from the Room DAO in onCreate. The getter falls back to an empty MutableLiveData if it
     * is still null.
     */
    private LiveData<List<SkuWithPurchases>> skuDetailsLiveData;
    /**
     * The last id passed to purchaseSku. It is only logged when the screen moves on.
     */
    private String selectedSku;

    @BindView(R.id.tv_price_dtls)
    TextView tv_price_dtls;

    @BindView(R.id.tv_terms_privacy)
    TextView tv_terms_privacy;

    /**
     * Kept in a field so that onDestroy can remove this exact observer instance.
     */
    private Observer<List<SkuWithPurchases>> skuDetailsObserver = skuDetails -> onSkuDetailsChanged(skuDetails);


    /**
     * Opens Home with the welcome and showMessage extras turned off. Every caller closes or
     * finishes this screen right after.
     */
    private void openHome() {
        Intent returnIntent = new Intent(this, Home.class);

        returnIntent.putExtra("welcome", false);
        returnIntent.putExtra("showMessage", false);

        startActivityForResult(returnIntent, 0);

    }


    /**
     * Makes the two phrases in tv_terms_privacy clickable. Each phrase must appear in the view's
     * text exactly as spelled here for its link to take effect.
     */
    private void setupLegalLinks() {
        Link term_conds = new Link("Terms & Conditions")
                .setTextColor(Color.parseColor("#FFFFFF"))
                .setTextColorOfHighlightedLink(Color.parseColor("#FFFFFF")).setHighlightAlpha(0.4f)
                .setUnderlined(false)
                .setBold(true)
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String text) {
                        openTermsAndConditions();
                    }
                });

        Link pp = new Link("Privacy Policy")
                .setTextColor(Color.parseColor("#FFFFFF"))
                .setTextColorOfHighlightedLink(Color.parseColor("#FFFFFF")).setHighlightAlpha(0.4f)
                .setUnderlined(false)
                .setBold(true)
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String text) {
                        openPrivacyPolicy();
                    }
                });

        LinkBuilder.on(tv_terms_privacy)
                .addLink(term_conds)
                .addLink(pp)
                .build();
    }

    /**
     * These are the three ids that onClick handles.
     */
    private void bindClickListeners() {

        findClickableView(R.id.btn_back);
        findClickableView(R.id.btn_restore);
        findClickableView(R.id.btn_subscribe);
    }

    /**
     * Saves the subscription for the first SKU that has a purchase and leaves the screen. The
     * break stops the loop, so at most one SKU is saved per emission.
     */
    private void checkSubscriptionStatus() {
        logDebug("[SubscriptionActivity]checkSubscriptionStatus", "" + skuDetailsList.size());
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (int x = 0; x < skuDetailsList.size(); x++) {
                SkuWithPurchases skuDetails = skuDetailsList.get(x);
                String skuId = skuDetails.skuDetails.skuId;
                boolean hasPurchase = PurchaseManager.hasPurchase(skuDetails.purchases, skuId);

                logDebug("SubscriptionActivity", hasPurchase + " skuid " + skuId);
                if (hasPurchase) {

                    AppUtils.saveSubscription(asActivity(), hasPurchase, skuId, skuDetails.skuDetails.skuPrice);

                    // Move to next screen
                    goToNextScreen();
                    break;

                }
            }
        }
    }

    /**
     * The Room query returns LiveData, which emits again whenever the underlying SKU or purchase
     * tables change.
     */
    private void initSkuLiveData() {
        // Use bundled subscription products from app db
        AppDatabase db = AppDatabase.getInstance(getApplication());
        skuDetailsLiveData = db.billingDao().getSkusWithPurchases();
    }

    /**
     * Case-insensitive linear search. Returns null when the list has not loaded yet or holds no
     * matching id.
     */
    private SkuWithPurchases findSkuDetails(String id) {
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (int x = 0; x < skuDetailsList.size(); x++) {
                SkuWithPurchases skuDetails = skuDetailsList.get(x);
                if (skuDetails.skuDetails.skuId.equalsIgnoreCase(id)) {
                    return skuDetails;
                }
            }
        }
        return null;
    }

    /**
     * If the SKU rows have not arrived yet, the lookup returns null and the tap does nothing.
     */
    private void purchaseSku(String skuId) {
        selectedSku = skuId;
        SkuWithPurchases details = findSkuDetails(skuId);
        if (details != null) {
            launchBillingFlow(details.skuDetails);
        }
    }

    /**
     * Rebuilds the billing library's SkuDetails from the stored JSON. Malformed JSON throws
     * JSONException, which is only printed, so no billing screen opens.
     */
    private void launchBillingFlow(final BillingSkuDetails sku) {
        try {

            SkuDetails skdDetails = new SkuDetails(sku.originalJson);
            PurchaseManager.getInstance(asActivity()).getBillingHelper().launchBillingFlow(
                    asActivity(), skdDetails
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void observeSkuDetails() {
        // observe updates to refresh the UI
        getSkuDetailsLiveData().observe(this, skuDetailsObserver);
    }

    /**
     * Null or empty emissions are ignored and keep the previous list and text. The price is
     * updated before the status check because that check may navigate away.
     */
    private void onSkuDetailsChanged(List<SkuWithPurchases> skuWithPurchases) {


        if (skuWithPurchases != null && skuWithPurchases.size() > 0) {
            skuDetailsList.clear();
            skuDetailsList.addAll(skuWithPurchases);

            updatePriceDetails();
            checkSubscriptionStatus();


        }

    }

    private void goToNextScreen() {
        System.out.println("nextScreen " + selectedSku);

        openHome();

        close();
    }

    private void openPrivacyPolicy() {
        // open website privacy policy
        AppUtils.openUrl(asActivity(), "http://app-site.example/privacy-policy/");
    }

    private void openTermsAndConditions() {
        // open website terms and conditions
        AppUtils.openUrl(asActivity(), "http://app-site.example/terms_conds.html");
    }

    /**
     * Only the monthly SKU changes the text. For example, a skuPrice of "1,99 €" ends the text
     * with "Subscribe 1,99 € per month".
     */
    private void updatePriceDetails() {

        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (int x = 0; x < skuDetailsList.size(); x++) {
                SkuWithPurchases skuDetails = skuDetailsList.get(x);
                String type = skuDetails.skuDetails.skuId;
                if (type.equalsIgnoreCase("unlimited_access_monthly")) {
                    String text = "Buy the version without ads and cooperates with the Aqualert project.\nSubscribe " + skuDetails.skuDetails.skuPrice + " per month";
                    tv_price_dtls.setText(text);
                }
            }
        }
    }

    /**
     * Creating a fallback keeps observe and removeObserver from ever getting null, even when
     * called before initSkuLiveData.
     */
    public LiveData<List<SkuWithPurchases>> getSkuDetailsLiveData() {
        if (skuDetailsLiveData == null) {
            skuDetailsLiveData = new MutableLiveData<>();
        }
        return skuDetailsLiveData;
    }

    @Override
    public void onBackPressed() {
        openHome();
        finish();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                openHome();
                close();
                break;
            // The restore and subscribe buttons fall through to the same monthly purchase.
            case R.id.btn_restore:
            case R.id.btn_subscribe:
                purchaseSku("unlimited_access_monthly");
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        ButterKnife.bind(this);

        getIntent().getIntExtra("request_id", 0);

        // Must come before observeSkuDetails, or the observer would attach to the empty fallback
        // instead of the Room query.
        initSkuLiveData();
        observeSkuDetails();
        // The store is asked: BillingManager connects and stores the SKU rows and purchases observed above.
        PurchaseManager.getInstance(asActivity()).getBillingHelper();

        bindClickListeners();

        setupLegalLinks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same LiveData and observer instances that observeSkuDetails registered.
        getSkuDetailsLiveData().removeObserver(skuDetailsObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
