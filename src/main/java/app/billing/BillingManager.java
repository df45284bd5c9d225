package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.mirebex.waterapp.app.BaseActivity;
import com.mirebex.waterapp.app.R;
import com.mirebex.waterapp.app.room.database.AppDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import billing.api.AcknowledgePurchaseParams;
import billing.api.BillingSetupListener;
import billing.api.ConsumeParams;
import billing.api.ConsumeResponseListener;
import billing.api.PurchasesUpdatedListener;

import entities.PurchaseDetails;
import entities.SkuDetails2;

public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "o7.m";

    private BillingClient billingClient;

    private boolean connected;
    private Set<String> consumingTokens;

    private final List<Purchase> purchases = new ArrayList<>();
    private BillingErrorListener listener;
    private Context context;

    public BillingManager(Context context, BillingErrorListener listener) {

        this.context = context;
        this.listener = listener;

        BaseActivity.logDebug(TAG, "Creating Billing client.");
        billingClient = BillingClient
                .newBuilder(context)
                .b()
                .setListener(this)
                .a();

        connectToBillingService();

    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        BaseActivity.logDebug(TAG, "onPurchasesUpdate() responseCode: " + result.b());

        if (result.b() == 0
                && purchases != null) {
            processPurchases(purchases);

        } else {
            handleBillingResponse(result);

        }
    }

    /**
     * Start a purchase flow
     */
    public void launchBillingFlow(Activity activity, SkuDetails params) {
        if (areSubscriptionsSupported2()) {
            runWhenConnected(() -> launchPurchaseFlow(params, activity));
        }
    }

    /**
     * Queries the in-app purchases, adds the subscriptions where they are supported,
     * and processes the result.
     */
    private void queryPurchases() {
        purchases.clear();

        Purchase.PurchasesResult purchaseResult = billingClient.g("inapp");
        if (areSubscriptionsSupported2()) {
            Purchase.PurchasesResult subscriptionPurchaseResult = billingClient.g("subs");
            if (subscriptionPurchaseResult.c() == 0) {
                purchaseResult.b().addAll(subscriptionPurchaseResult.b());

            }

        } else {
            purchaseResult.c();

        }

        processPurchases(purchaseResult.b());

    }

    /**
     * Add all in-apps to the query list and query their details once connected
     *
     * @param output Local variable that stores all sku, details
     */
    private void querySkuDetailsInApp(final Map<String, SkuDetails> output) {
        List<String> skuList = SkuConfig.getSkus("inapp");

        SkuDetailsParams.Builder builder = SkuDetailsParams.c();
        builder.setSkusList(skuList).setType("inapp");

        querySkuDetails(output, builder, "inapp", null);

    }

    /**
     * handle SkuDetails response
     */
    private void onSkuDetailsResponse(
            SkuDetailsParams.Builder builder,
            String itemType,
            Map<String, SkuDetails> output,
            Runnable executeWhenFinished, BillingResult result,
            List<SkuDetails> details) {

        System.out.println("-querySkuDetailsAsync " + builder.a().b() + " " + result.b() + " " + result.toString());
        if (result.b() != 0) {
            BaseActivity.logDebug(TAG, "Unsuccessful query for type: " + itemType + ". Error code: " + result.b());
        } else if (details != null
                && details.size()
                > 0) {
            for (SkuDetails skuDetails : details) {
                output.put(skuDetails.c(), skuDetails);
            }
        }

        if (executeWhenFinished != null) {
            executeWhenFinished.run();
        } else {
            if (output.size() == 0) {
                BaseActivity.logDebug(TAG, "sku error: " + context.getString(R.string.err_no_sku));
            } else {
                BaseActivity.logDebug(TAG, "storing sku list locally" + output.toString());
                storeSkuDetailsLocally(output);
            }
        }
    }

    /**
     * Calls the billing client to query sku details for the given type. SKU details are useful
     * for displaying item names and price lists to the user, and are required to make a purchase.
     */
    private void querySkuDetailsAsync(SkuDetailsParams.Builder builder,
                                      String itemType,
                                      final Map<String, SkuDetails> output,
                                      final Runnable executeWhenFinished) {

        SkuDetailsParams params = builder.a();
        billingClient.querySkuDetailsAsync(params, (result, details) -> {
            onSkuDetailsResponse(builder, itemType,
                    output, executeWhenFinished, result, details);
        });
    }

    private void saveSkuDetailsToDb(List<SkuDetails2> skuDetails2s) {

        AppDatabase db = AppDatabase.getInstance(context);
        db.billingDao().insertSkuDetails(skuDetails2s);

    }

    /**
     * Logs the billing response and reports some errors to the listener
     *
     * @param billingResponse billing result
     */
    private void handleBillingResponse(BillingResult billingResponse) {
        switch (billingResponse.b()) {
            case 0:
                BaseActivity.logDebug(TAG, "Setup successful!");
                break;
            case -2:
                BaseActivity.logDebug(TAG, "Billing feature is not supported on your device");
                break;
            case -1:
                listener.onError(context.getString(R.string.err_service_disconnected));
                connectToBillingService();
                break;
            case 1:
                BaseActivity.logDebug(TAG, "User has cancelled Purchase!");
                break;
            case 2:
                listener.onError(context.getString(R.string.err_no_internet));
                break;
            case 3:
            case 5:
                BaseActivity.logDebug(TAG, "Billing unavailable. Make sure your Google Play app is setup correctly");
                break;
            case -3:
                BaseActivity.logDebug(TAG, "Billing service timeout occurred");
                break;
            case 6:
                BaseActivity.logDebug(TAG, "fatal error during API action");
                break;
            case 8:
                BaseActivity.logDebug(TAG, "Failure to consume since item is not owned");
                break;
            case 7:
                BaseActivity.logDebug(TAG, "Failure to purchase since item is already owned");
                queryPurchasesWhenConnected();
                break;
            case 4:
                BaseActivity.logDebug(TAG, "Product is not available for purchase");
                break;
            default:
                BaseActivity.logDebug(TAG, "Billing unavailable. Please check your device");
        }
    }

    /**
     * Collects the purchased items, logs pending ones and stores the collected purchases
     * locally. The in-app item is then consumed, every other purchase is acknowledged.
     */
    private void processPurchases(List<Purchase> results) {
        if (results != null) {
            BaseActivity.logDebug(TAG, "purchase list size: " + results.size());
            for (Purchase purchase : results) {
                if (purchase.c() == 1) {
                    addPurchase(purchase);
                } else if (purchase.c() == 2) {
                    BaseActivity.logDebug(TAG, "Received a pending purchase of SKU: " + purchase.g());
                }
            }

            storePurchasesLocally(purchases);

            for (Purchase purchase : results) {
                if (purchase.g().equals(SkuConfig.getSkus("inapp").get(0))) {
                    scheduleConsume(purchase);
                } else {
                    acknowledgePurchaseWhenConnected(purchase);
                }
            }
        }
    }

    private void queryPurchasesWhenConnected() {
        runWhenConnected(this::queryPurchases);
    }

    /**
     * Query subscriptions available for the app, then the in-app items.
     */
    private void querySubscriptions() {

        Map<String, SkuDetails> output = new HashMap<>();
        List<String> skuList = SkuConfig.getSkus("subs");

        SkuDetailsParams.Builder builder = SkuDetailsParams.c();
        builder.setSkusList(skuList).setType("subs");

        querySkuDetails(output, builder, "subs", () -> querySkuDetailsInApp(output));
    }

    private void querySkuDetails(final Map<String, SkuDetails> output,
                                 SkuDetailsParams.Builder builder,
                                 String itemType,
                                 Runnable executeWhenFinished) {

        runWhenConnected(() -> querySkuDetailsAsync(builder, itemType, output, executeWhenFinished));
    }

    /**
     * Start a connection with the Billing service and set a listener
     */
    private void startConnection(Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                BaseActivity.logDebug(TAG, "Setup finished");

                if (billingResult.b() == 0) {
                    connected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }

                handleBillingResponse(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;

            }
        });
    }

    /**
     * Write the purchase items to the local database
     */
    private void storePurchasesLocally(List<Purchase> purchases) {
        BaseActivity.logDebug("[storePurchaseResultsLocally]purchases", "purchases count: " + purchases.size());

        final List<PurchaseDetails> entities = new ArrayList<>();

        for (Purchase purchase : purchases) {
            BaseActivity.logDebug("[storePurchaseResultsLocally]Purchase", purchase.b());

            PurchaseDetails entity = new PurchaseDetails();
            entity.purchaseToken = (purchase.e());
            entity.orderId = (purchase.a());
            entity.sku = (purchase.g());
            entity.purchaseTime = (purchase.d());
            entity.originalJson = (purchase.b());
            entity.purchaseState = (purchase.c());

            entities.add(entity);
        }

        new Thread() {
            public void run() {
                try {
                    AppDatabase db = AppDatabase.getInstance(context);
                    db.billingDao().clearPurchases();
                    db.billingDao().insertPurchases(entities);

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(e);
                }
            }
        }.start();
    }

    private void storeSkuDetailsLocally(Map<String, SkuDetails> output) {
        final List<SkuDetails2> sku = new ArrayList<>();

        for (String key : output.keySet()) {

            SkuDetails skuDetail = output.get(key);

            if (skuDetail != null) {
                SkuDetails2 skuDetails = new SkuDetails2();
                skuDetails.sku = (skuDetail.c());
                skuDetails.type = (skuDetail.d().equals("subs")
                        ? "subs" : "inapp");
                skuDetails.price = (skuDetail.b());
                skuDetails.originalJson = (skuDetail.a());

                sku.add(skuDetails);
                System.out.println("storeSkuDetailsLocally " + skuDetail.a());

            }
        }

        // write to database
        new Thread(() -> saveSkuDetailsToDb(sku)).start();

    }


    /**
     * Consume the purchase, unless its token was already scheduled to be consumed
     */
    private void scheduleConsume(Purchase purchase) {
        if (consumingTokens == null) {
            consumingTokens = new HashSet<>();
        } else if (consumingTokens.contains(purchase.e())) {
            BaseActivity.logDebug(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        consumingTokens.add(purchase.e());

        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            handleConsumeResponse(billingResult, purchaseToken);
        };

        runWhenConnected(() -> consumePurchase(purchase, listener));
    }

    /**
     * Consume the given purchase.
     */
    private void consumePurchase(Purchase purchase, ConsumeResponseListener listener) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .b(purchase.e())
                .build();

        billingClient.consumeAsync(consumeParams, listener);
    }

    private static void handleConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.b() == 0) {
            BaseActivity.logDebug(TAG, "onConsumeResponse, Purchase Token: " + purchaseToken);

        } else {
            BaseActivity.logDebug(TAG, "onConsumeResponse: " + billingResult.a());

        }
    }

    private void addPurchase(Purchase purchase) {
        BaseActivity.logDebug(TAG, "Got a purchase: " + purchase);
        purchases.add(purchase);
    }

    private void acknowledgePurchaseWhenConnected(Purchase purchase) {
        runWhenConnected(() -> acknowledgePurchase(purchase));
    }

    /**
     * Purchase needs to be acknowledged with Google Play
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams
                .newBuilder()
                .b(purchase.e())
                .build();

        billingClient.acknowledgePurchase(params,
                result -> onAcknowledgeResponse(result));
    }

    private void onAcknowledgeResponse(BillingResult result) {
        if (result.b() == 0) {
            BaseActivity.logDebug(TAG, "onAcknowledgePurchaseResponse: " + result.b());
        } else {
            BaseActivity.logDebug(TAG, "onAcknowledgePurchaseResponse: "
                    + result.b() + ", " + result.a());

            if (result.b() == 1 ||
                    result.b() == 3) {
                new Thread() {
                    public void run() {
                        try {
                            AppDatabase db = AppDatabase.getInstance(context);
                            db.billingDao().clearPurchases();

                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println(e);
                        }
                    }
                }.start();
            }
        }
    }


    /**
     * Defines behavior for the billing set-up process
     */
    private void onSetupSuccess() {
        BaseActivity.logDebug(TAG, "Setup successful. Querying inventory.");
        querySubscriptions();
        queryPurchasesWhenConnected();

    }

    private void connectToBillingService() {
        try {
            BaseActivity.logDebug(TAG, "connectToPlayBillingService");
            if (!billingClient.d()) {
                startConnection(this::onSetupSuccess);

            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public void refreshBillingService() {
        try {
            BaseActivity.logDebug(TAG, "refreshToPlayBillingService");
            if (billingClient.d()) {
                BaseActivity.logDebug(TAG, "Querying inventory.");
                querySubscriptions();
                queryPurchasesWhenConnected();

            } else {
                connectToBillingService();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

    }

    /**
     * Check if device supports subscriptions
     */
    private boolean areSubscriptionsSupported2() {
        if (billingClient == null) {
            BaseActivity.logDebug(TAG, "Billing client was null and quitting");
            return false;
        }

        BillingResult billingResult =
                billingClient.c("subscriptions");

        if (billingResult.b() != 0) {
            BaseActivity.logDebug(TAG, "areSubscriptionsSupported() got an error response: "
                    + billingResult.b());
            listener.onError(context.getString(R.string.err_subscription_not_supported));
        }

        return billingResult.b() == 0;
    }

    /**
     * runs a given Runnable if a connection is established, or
     * buffers it to run later once a connection is established through startConnection
     */
    private void runWhenConnected(Runnable executeOnSuccess) {
        if (connected) {
            executeOnSuccess.run();
        } else {
            startConnection(executeOnSuccess);
        }
    }

    /**
     * Launch the billing flow. This will launch an external Activity for a result, so it requires
     * an Activity reference.
     */
    private void launchPurchaseFlow(SkuDetails skuDetails, Activity activity) {
        BaseActivity.logDebug(TAG, "Launching in-app purchase flow.");

        BillingFlowParams purchaseParams = BillingFlowParams.e()
                .setSkuDetails(skuDetails)
                .a();

        billingClient.launchBillingFlow(activity, purchaseParams);

    }

}
