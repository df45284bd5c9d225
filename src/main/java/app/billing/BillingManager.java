/*
 * Wraps a Play Billing client that the constructor builds and connects. A successful setup queries
 * subscription SKU details and then in-app SKU details into one shared map, and writes that map to
 * the Room database. It also queries owned purchases, records them, consumes those holding the
 * configured in-app SKU and acknowledges the rest. The connected flag, the purchases list and the
 * consumingTokens set are shared state, updated from billing callbacks. Selected failures reach
 * the BillingErrorListener as localized strings from resources.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.mirebex.waterapp.app.BaseActivity;
import com.mirebex.waterapp.app.R;
import com.mirebex.waterapp.app.room.database.AppDatabase;
import com.mirebex.waterapp.app.room.entity.BillingPurchaseDetails;
import com.mirebex.waterapp.app.room.entity.BillingSkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered as the client's own purchases listener, so results of launchBillingFlow come back
 * through onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "o7.m";

    private BillingClient billingClient;

    /**
     * Set true by a setup callback with code 0 and false by a disconnect callback;
     * runWhenConnected reads it to decide between running work now and opening a connection first.
     */
    private boolean connected;
    /**
     * Created lazily by scheduleConsume; tokens are added once queued for consumption and are
     * never removed for the life of this instance.
     */
    private Set<String> consumingTokens;

    /**
     * Filled by processPurchases with state-1 purchases and cleared only at the start of
     * queryPurchases, so purchases from onPurchasesUpdated are appended to whatever the last query
     * left.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private BillingErrorListener listener;
    private Context context;

    /**
     * Both fields are assigned before the client is built and connected, because the connection
     * callbacks read them.
     */
    public BillingManager(Context context, BillingErrorListener listener) {

        this.context = context;
        this.listener = listener;

        BaseActivity.logDebug(TAG, "Creating Billing client.");
        billingClient = BillingClient
                .newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        connectToBillingService();

    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        BaseActivity.logDebug(TAG, "onPurchasesUpdate() responseCode: " + result.getResponseCode());

        // A code of 0 with a null list falls through to handleBillingResponse, which only logs
        // success.
        if (result.getResponseCode() == 0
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
        // The flow starts only if the subscriptions feature check passes, whatever the SKU type;
        // otherwise that check reports an error to the listener and nothing is launched.
        if (areSubscriptionsSupported2()) {
            runWhenConnected(() -> launchPurchaseFlow(params, activity));
        }
    }

    /**
     * Queries the in-app purchases, adds the subscriptions where they are supported,
     * and processes the result.
     */
    private void queryPurchases() {
        // Clearing first makes the list, and the database written from it, reflect only this query
        // plus later updates.
        purchases.clear();

        Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases("inapp");
        if (areSubscriptionsSupported2()) {
            Purchase.PurchasesResult subscriptionPurchaseResult = billingClient.queryPurchases("subs");
            if (subscriptionPurchaseResult.getResponseCode() == 0) {
                // Subscription purchases are appended to the in-app result's list so one
                // processPurchases call handles both; if the subscription query fails, only in-app
                // purchases go on.
                purchaseResult.getPurchasesList().addAll(subscriptionPurchaseResult.getPurchasesList());

            }

        } else {
            purchaseResult.getResponseCode();

        }

        processPurchases(purchaseResult.getPurchasesList());

    }

    /**
     * Add all in-apps to the query list and query their details once connected
     *
     * @param output Local variable that stores all sku, details
     */
    private void querySkuDetailsInApp(final Map<String, SkuDetails> output) {
        List<String> skuList = SkuConfig.getSkus("inapp");

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType("inapp");

        // A null follow-up marks this as the last query in the chain, so onSkuDetailsResponse
        // stores the shared map after it.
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

        System.out.println("-querySkuDetailsAsync " + builder.build().getSkuType() + " " + result.getResponseCode() + " " + result.toString());
        // A failed query leaves the map unchanged but does not stop the chain: the follow-up or
        // the store step below still runs.
        if (result.getResponseCode() != 0) {
            BaseActivity.logDebug(TAG, "Unsuccessful query for type: " + itemType + ". Error code: " + result.getResponseCode());
        } else if (details != null
                && details.size()
                > 0) {
            for (SkuDetails skuDetails : details) {
                output.put(skuDetails.getSku(), skuDetails);
            }
        }

        // With a follow-up the map is passed on unsaved; only the last step stores it. Example:
        // subscriptions return one entry, the follow-up queries in-app items and adds one more,
        // and that response stores both.
        if (executeWhenFinished != null) {
            executeWhenFinished.run();
        } else {
            // An empty map is only logged, so previously stored SKU details stay in the database.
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

        SkuDetailsParams params = builder.build();
        // The callback runs later, so output must stay the same map object that the follow-up
        // query also fills.
        billingClient.querySkuDetailsAsync(params, (result, details) -> {
            onSkuDetailsResponse(builder, itemType,
                    output, executeWhenFinished, result, details);
        });
    }

    /**
     * Runs on the thread started by storeSkuDetailsLocally, keeping the Room insert off the
     * caller's thread.
     */
    private void saveSkuDetailsToDb(List<BillingSkuDetails> skuDetails2s) {

        AppDatabase db = AppDatabase.getInstance(context);
        db.billingDao().insertSkuDetails(skuDetails2s);

    }

    /**
     * Logs the billing response and reports some errors to the listener
     *
     * @param billingResponse billing result
     */
    private void handleBillingResponse(BillingResult billingResponse) {
        // Only codes -1 and 2 reach the listener. The rest are logged, except that -1 also
        // reconnects and 7 triggers a fresh purchase query.
        switch (billingResponse.getResponseCode()) {
            case 0:
                BaseActivity.logDebug(TAG, "Setup successful!");
                break;
            case -2:
                BaseActivity.logDebug(TAG, "Billing feature is not supported on your device");
                break;
            case -1:
                listener.onError(context.getString(R.string.err_service_disconnected));
                // connectToBillingService starts a connection only when the client is not ready; a
                // successful setup then reruns both inventory queries.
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
                // Re-querying picks up the owned item so processPurchases can consume or
                // acknowledge it.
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
        // A null list is ignored entirely; nothing is stored, consumed or acknowledged.
        if (results != null) {
            BaseActivity.logDebug(TAG, "purchase list size: " + results.size());
            for (Purchase purchase : results) {
                // State-1 purchases are collected, state-2 ones are only logged, and any other
                // state is skipped.
                if (purchase.getPurchaseState() == 1) {
                    addPurchase(purchase);
                } else if (purchase.getPurchaseState() == 2) {
                    BaseActivity.logDebug(TAG, "Received a pending purchase of SKU: " + purchase.getSkus());
                }
            }

            // The whole field list is written, and storePurchasesLocally replaces the table's
            // contents with it.
            storePurchasesLocally(purchases);

            // The consume/acknowledge split runs over every received purchase, whatever its state.
            for (Purchase purchase : results) {
                // Only the first configured in-app SKU is compared; purchases containing it are
                // consumed, and all others, such as subscriptions, are acknowledged.
                if (purchase.getSkus().contains(SkuConfig.getSkus("inapp").get(0))) {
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

        // One map collects both queries' results so the final step can store them together.
        Map<String, SkuDetails> output = new HashMap<>();
        List<String> skuList = SkuConfig.getSkus("subs");

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType("subs");

        // The in-app query is passed as a follow-up, so it starts only after the subscription
        // response arrives.
        querySkuDetails(output, builder, "subs", () -> querySkuDetailsInApp(output));
    }

    private void querySkuDetails(final Map<String, SkuDetails> output,
                                 SkuDetailsParams.Builder builder,
                                 String itemType,
                                 Runnable executeWhenFinished) {

        // The query is deferred through runWhenConnected, so it runs only once a connection has
        // succeeded.
        runWhenConnected(() -> querySkuDetailsAsync(builder, itemType, output, executeWhenFinished));
    }

    /**
     * Start a connection with the Billing service and set a listener
     */
    private void startConnection(Runnable executeOnSuccess) {
        // Each call registers a fresh state listener. On code 0 the runnable runs before
        // handleBillingResponse logs the result; on any other code the runnable is dropped and
        // only handleBillingResponse reacts.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                BaseActivity.logDebug(TAG, "Setup finished");

                if (billingResult.getResponseCode() == 0) {
                    // The flag is set before the runnable runs, so work the runnable routes
                    // through runWhenConnected executes at once.
                    connected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }

                handleBillingResponse(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared; the next runWhenConnected call opens a new connection.
                connected = false;

            }
        });
    }

    /**
     * Write the purchase items to the local database
     */
    private void storePurchasesLocally(List<Purchase> purchases) {
        BaseActivity.logDebug("[storePurchaseResultsLocally]purchases", "purchases count: " + purchases.size());

        final List<BillingPurchaseDetails> entities = new ArrayList<>();

        for (Purchase purchase : purchases) {
            BaseActivity.logDebug("[storePurchaseResultsLocally]Purchase", purchase.getOriginalJson());

            BillingPurchaseDetails entity = new BillingPurchaseDetails();
            entity.purchaseToken = (purchase.getPurchaseToken());
            entity.orderId = (purchase.getOrderId());
            // Only the first SKU of each purchase is kept in the entity.
            entity.skuId = (purchase.getSkus().get(0));
            entity.purchaseTime = (purchase.getPurchaseTime());
            entity.originalJson = (purchase.getOriginalJson());
            entity.purchaseState = (purchase.getPurchaseState());

            entities.add(entity);
        }

        // Room queries are done off the main thread. The table is cleared and then refilled so it
        // mirrors the given list; exceptions are printed and swallowed.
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
        final List<BillingSkuDetails> sku = new ArrayList<>();

        for (String key : output.keySet()) {

            SkuDetails skuDetail = output.get(key);

            if (skuDetail != null) {
                BillingSkuDetails skuDetails = new BillingSkuDetails();
                skuDetails.skuId = (skuDetail.getSku());
                // Any type other than "subs" is stored as "inapp".
                skuDetails.skuType = (skuDetail.getType().equals("subs")
                        ? "subs" : "inapp");
                skuDetails.skuPrice = (skuDetail.getPrice());
                skuDetails.originalJson = (skuDetail.getOriginalJson());

                sku.add(skuDetails);
                System.out.println("storeSkuDetailsLocally " + skuDetail.getOriginalJson());

            }
        }

        // write to database
        new Thread(() -> saveSkuDetailsToDb(sku)).start();

    }


    /**
     * Consume the purchase, unless its token was already scheduled to be consumed
     */
    private void scheduleConsume(Purchase purchase) {
        // The first call only creates the set, so there is nothing to check yet. Later calls skip
        // a token already present, for example the same purchase returned by a second query.
        if (consumingTokens == null) {
            consumingTokens = new HashSet<>();
        } else if (consumingTokens.contains(purchase.getPurchaseToken())) {
            BaseActivity.logDebug(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        // The token is recorded before consumption runs, so a consume that fails is not retried by
        // this instance.
        consumingTokens.add(purchase.getPurchaseToken());

        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            handleConsumeResponse(billingResult, purchaseToken);
        };

        // Consumption waits for a connection; the response is only logged by
        // handleConsumeResponse.
        runWhenConnected(() -> consumePurchase(purchase, listener));
    }

    /**
     * Consume the given purchase.
     */
    private void consumePurchase(Purchase purchase, ConsumeResponseListener listener) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Static and log-only, so a consume result changes no state in this class.
     */
    private static void handleConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == 0) {
            BaseActivity.logDebug(TAG, "onConsumeResponse, Purchase Token: " + purchaseToken);

        } else {
            BaseActivity.logDebug(TAG, "onConsumeResponse: " + billingResult.getDebugMessage());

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
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // The outcome is handled asynchronously in onAcknowledgeResponse.
        billingClient.acknowledgePurchase(params,
                result -> onAcknowledgeResponse(result));
    }

    private void onAcknowledgeResponse(BillingResult result) {
        if (result.getResponseCode() == 0) {
            BaseActivity.logDebug(TAG, "onAcknowledgePurchaseResponse: " + result.getResponseCode());
        } else {
            BaseActivity.logDebug(TAG, "onAcknowledgePurchaseResponse: "
                    + result.getResponseCode() + ", " + result.getDebugMessage());

            // Codes 1 and 3, logged by handleBillingResponse as a user cancel and billing
            // unavailable, clear the stored purchases table on a background thread; other failures
            // leave it untouched.
            if (result.getResponseCode() == 1 ||
                    result.getResponseCode() == 3) {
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
        // Runs from the setup callback after connected is set, so both queries below proceed
        // without opening another connection.
        BaseActivity.logDebug(TAG, "Setup successful. Querying inventory.");
        querySubscriptions();
        queryPurchasesWhenConnected();

    }

    private void connectToBillingService() {
        try {
            BaseActivity.logDebug(TAG, "connectToPlayBillingService");
            // When the client is already ready nothing happens here, so no queries run from this
            // path.
            if (!billingClient.isReady()) {
                startConnection(this::onSetupSuccess);

            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * When the client is ready, both queries run directly; otherwise the connection is opened and
     * onSetupSuccess runs them after a successful setup.
     */
    public void refreshBillingService() {
        try {
            BaseActivity.logDebug(TAG, "refreshToPlayBillingService");
            if (billingClient.isReady()) {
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
        // A null client returns false without touching the listener.
        if (billingClient == null) {
            BaseActivity.logDebug(TAG, "Billing client was null and quitting");
            return false;
        }

        BillingResult billingResult =
                billingClient.isFeatureSupported("subscriptions");

        if (billingResult.getResponseCode() != 0) {
            BaseActivity.logDebug(TAG, "areSubscriptionsSupported() got an error response: "
                    + billingResult.getResponseCode());
            // The listener is notified on every failed check, including the check made inside
            // queryPurchases.
            listener.onError(context.getString(R.string.err_subscription_not_supported));
        }

        return billingResult.getResponseCode() == 0;
    }

    /**
     * runs a given Runnable if a connection is established, or
     * buffers it to run later once a connection is established through startConnection
     */
    private void runWhenConnected(Runnable executeOnSuccess) {
        // When not connected, the runnable is handed to startConnection and runs only if that
        // setup returns code 0; otherwise it is dropped.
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

        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // The purchase result is delivered later through onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, purchaseParams);

    }

}
