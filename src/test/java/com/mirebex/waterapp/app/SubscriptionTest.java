/*
 * Drives the paywall, the manage screen and the billing table through Robolectric, with the Room
 * billing DAO as the store that the test and the activities share. Each test starts from
 * TestStart.afterWelcome, writes SKU or purchase rows on a worker thread, and then waits until the
 * UI or AppUtils shows them. Room fills its LiveData off the main thread, so await polls and idles
 * the main looper instead of asserting at once. tearDown resets the database and purchase manager
 * singletons, so the next test builds fresh ones.
 */
package com.mirebex.waterapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.mirebex.waterapp.app.room.database.AppDatabase;
import com.mirebex.waterapp.app.room.entity.BillingPurchaseDetails;
import com.mirebex.waterapp.app.room.entity.BillingSkuDetails;
import com.mirebex.waterapp.app.room.entity.SkuWithPurchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.billing.SkuConfig;
import app.billing2.BillingDao;
import app.promo.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * SKU id shared by the rows the tests write and by the values they read back from AppUtils.
     */
    private static final String MONTHLY = "unlimited_access_monthly";

    private Application app;
    private SharedPreferences prefs;
    private BillingDao dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Marks the welcome as seen and turns the hint off, so Home opens straight onto its pages;
        // prefs is kept so ad_counter can be checked later.
        prefs = TestStart.afterWelcome(app);
        // The same DAO the activities read through, taken from the singleton database that
        // tearDown clears.
        dao = AppDatabase.getInstance(app).billingDao();
    }

    /** The database and the purchase manager are singletons: each test gets its own. */
    @After
    public void tearDown() throws Exception {
        // The old database is closed after its field is nulled, so the next getInstance opens a
        // new one rather than handing back a closed instance.
        AppDatabase db = (AppDatabase) clearSingleton(AppDatabase.class);
        if (db != null) db.close();
        clearSingleton(PurchaseManager.class);
    }

    private static Object clearSingleton(Class<?> type) throws Exception {
        // Relies on each class keeping its singleton in a static field named instance;
        // getDeclaredField throws otherwise and tearDown fails.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        Object old = field.get(null);
        // Nulls the static field and returns the previous value, which is null if the test never
        // created one.
        field.set(null, null);
        return old;
    }

    /** Room refuses the main thread, so rows are written the way BillingManager does it. */
    private static void inBackground(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        // join makes the write finish before the caller goes on, so later waits start with the
        // rows already committed.
        thread.join();
    }

    /** Room's LiveData computes on its own thread and posts to the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper each round so
        // that posted LiveData values are delivered; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static BillingSkuDetails sku(String id, String price) {
        BillingSkuDetails sku = new BillingSkuDetails();
        sku.skuId = id;
        sku.skuType = "subs";
        sku.skuPrice = price;
        // Builds originalJson from the same id and price, e.g. sku(MONTHLY, "€1.99") gives
        // productId unlimited_access_monthly, type subs and price €1.99.
        sku.originalJson = "{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price\":\"" + price + "\"}";
        return sku;
    }

    private static BillingPurchaseDetails purchase(String token, String skuId, String orderId) {
        BillingPurchaseDetails purchase = new BillingPurchaseDetails();
        purchase.purchaseToken = token;
        purchase.orderId = orderId;
        purchase.skuId = skuId;
        // Time, JSON and state are fixed, so rows built here differ only in token, SKU and order
        // id, and the tests tell them apart by those.
        purchase.purchaseTime = 1700000000000L;
        purchase.originalJson = "{}";
        purchase.purchaseState = 1;
        return purchase;
    }

    private SubscriptionActivity openPaywallWithPrice(String price) throws InterruptedException {
        // The price row is stored before the activity is built; await then holds until Room has
        // pushed it into tv_price_dtls.
        inBackground(() -> dao.insertSkuDetails(Arrays.asList(sku(MONTHLY, price))));
        SubscriptionActivity paywall = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        await(() -> paywall.tv_price_dtls.getText().toString().contains(price));
        return paywall;
    }

    private AtomicReference<List<SkuWithPurchases>> observe() {
        AtomicReference<List<SkuWithPurchases>> seen = new AtomicReference<>();
        // observeForever needs no lifecycle owner, so the list keeps updating with no activity
        // shown; seen holds only the latest list and stays null until Room's first delivery.
        LiveData<List<SkuWithPurchases>> rows = dao.getSkusWithPurchases();
        rows.observeForever(seen::set);
        return seen;
    }

    private static void clickLink(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        // Finds the link by its visible text and takes the first ClickableSpan over it; calling
        // onClick on that span runs what a tap would run.
        int start = spanned.toString().indexOf(text);
        ClickableSpan[] spans = spanned.getSpans(start, start + text.length(), ClickableSpan.class);
        spans[0].onClick(view);
    }

    @Test
    public void thePaywallOpensFromTodayShowsTheStoredPriceItsTermsAndGoesBackHome() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Only checks that the Today page's subscribe button asks for SubscriptionActivity; the
        // paywall below is built separately so that its price can be stored first.
        home.pagerAdapter.pages[Home.TODAY_PAGE].getView().findViewById(R.id.subscribe_button).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), started.getComponent().getClassName());

        SubscriptionActivity paywall = openPaywallWithPrice("€1.99");
        // The price line comes from the stored row, e.g. €1.99 becomes Subscribe €1.99 per month.
        assertTrue(paywall.tv_price_dtls.getText().toString().contains("Subscribe €1.99 per month"));

        clickLink(paywall.tv_terms_privacy, "Terms & Conditions");
        assertEquals("http://app-site.example/terms_conds.html", shadowOf(paywall).getNextStartedActivity().getDataString());
        clickLink(paywall.tv_terms_privacy, "Privacy Policy");
        assertEquals("http://app-site.example/privacy-policy/", shadowOf(paywall).getNextStartedActivity().getDataString());

        paywall.findViewById(R.id.btn_back).performClick();
        // Back starts Home and finishes the paywall without changing the premium state.
        assertEquals(Home.class.getName(), shadowOf(paywall).getNextStartedActivity().getComponent().getClassName());
        assertTrue(paywall.isFinishing());
        assertFalse(AppUtils.isPremium(app));
    }

    /** No Play Store here: BillingManager only logs an unavailable store, as its code says. */
    @Test
    public void aNewInstallsPaywallAsksTheStoreAndUnlocksNothingWhenItFails() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ShadowLooper.idleMainLooper();
        home.pagerAdapter.pages[Home.TODAY_PAGE].getView().findViewById(R.id.subscribe_button).performClick();
        SubscriptionActivity paywall = Robolectric.buildActivity(SubscriptionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        // Collects every message logged under the billing helper's tag, showing that it tried to
        // connect and then reported the store as unavailable.
        List<String> billing = ShadowLog.getLogsForTag("o7.m").stream().map(log -> log.msg).collect(Collectors.toList());
        assertTrue(billing.contains("connectToPlayBillingService"));
        assertTrue(billing.contains("Billing unavailable. Make sure your Google Play app is setup correctly"));
        // With no connection, the subscribe click neither unlocks premium nor closes the paywall.
        paywall.findViewById(R.id.btn_subscribe).performClick();
        assertFalse(AppUtils.isPremium(app));
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void aStoredPurchaseSavesTheSubscriptionAndHomeDropsTheAds() throws Exception {
        SubscriptionActivity paywall = openPaywallWithPrice("€1.99");
        assertFalse(AppUtils.isPremium(app));

        // The purchase row alone is enough for the app to save premium, the SKU and its stored
        // price, as the asserts below show.
        inBackground(() -> {
            dao.clearPurchases();
            dao.insertPurchases(Arrays.asList(purchase("token", MONTHLY, "GPA.1")));
        });
        await(() -> AppUtils.isPremium(app));

        assertEquals(MONTHLY, AppUtils.getSubscriptionSku(app));
        assertEquals("€1.99", AppUtils.getSubscriptionPrice(app));
        // The paywall then hands over to Home and finishes itself; that same intent is used to
        // open the next Home.
        Intent next = shadowOf(paywall).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(paywall.isFinishing());

        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        home.pagerAdapter.pages[Home.TODAY_PAGE].getView().findViewById(R.id.water_add).performClick();
        // A premium Home logs a drink without writing the ad counter, so the key stays absent.
        assertFalse(prefs.contains("ad_counter"));
    }

    /** No Play Store here: the real client cannot connect, so subscribing reaches onError. */
    @Test
    public void withoutTheStoreSubscribingAndRestoringOnlyToastTheError() throws Exception {
        SubscriptionActivity paywall = openPaywallWithPrice("€1.99");
        // Observing before the clicks lets the last checks show that neither click wrote a
        // purchase row.
        AtomicReference<List<SkuWithPurchases>> rows = observe();

        paywall.findViewById(R.id.btn_subscribe).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.err_subscription_not_supported), ShadowToast.getTextOfLatestToast());

        // Clearing the toasts between the two clicks keeps the second check from passing on the
        // first toast.
        ShadowToast.reset();
        paywall.findViewById(R.id.btn_restore).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.err_subscription_not_supported), ShadowToast.getTextOfLatestToast());

        await(() -> rows.get() != null);
        assertTrue(rows.get().get(0).purchases.isEmpty());
        assertFalse(AppUtils.isPremium(app));
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void manageShowsTheSavedSubscriptionAndCancelOpensTheStore() {
        // Saves premium, SKU and price directly, so the manage screen needs no billing rows.
        AppUtils.saveSubscription(app, true, MONTHLY, "€1.99");
        ManageSubscriptionActivity manage = Robolectric.buildActivity(ManageSubscriptionActivity.class).setup().get();
        assertEquals("Your present Subscription is €1.99 per month", manage.tv_hd_1.getText().toString());
        assertEquals(View.VISIBLE, manage.tv_hd_1.getVisibility());

        manage.findViewById(R.id.btn_cancel_subscription).performClick();
        assertEquals(SkuConfig.subscriptionUrl, shadowOf(manage).getNextStartedActivity().getDataString());
        assertTrue(manage.isFinishing());

        // A second instance is built because the first one already finished after opening the
        // store.
        ManageSubscriptionActivity again = Robolectric.buildActivity(ManageSubscriptionActivity.class).setup().get();
        again.findViewById(R.id.btn_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theDaoReplacesRowsByKeyHidesTheHiddenSkuAndClearsPurchases() throws Exception {
        inBackground(() -> {
            // Each table gets two rounds, and a later row with the same key replaces the earlier
            // one: MONTHLY's price goes from €1.99 to €2.49, and token's order goes from GPA.1 to
            // GPA.3.
            dao.insertSkuDetails(Arrays.asList(sku(MONTHLY, "€1.99"), sku("app_premium_feature", "€9.99")));
            dao.insertSkuDetails(Arrays.asList(sku(MONTHLY, "€2.49")));
            dao.insertPurchases(Arrays.asList(purchase("token", MONTHLY, "GPA.1"), purchase("other", "aqua_in_app_one", "GPA.2")));
            dao.insertPurchases(Arrays.asList(purchase("token", MONTHLY, "GPA.3")));
        });
        AtomicReference<List<SkuWithPurchases>> rows = observe();
        await(() -> rows.get() != null);

        // Only MONTHLY comes back: app_premium_feature is hidden, and the aqua_in_app_one purchase
        // has no SKU row to attach to.
        assertEquals(1, rows.get().size());
        SkuWithPurchases monthly = rows.get().get(0);
        assertEquals("€2.49", monthly.skuDetails.skuPrice);
        assertEquals(1, monthly.purchases.size());
        assertEquals("GPA.3", monthly.purchases.get(0).orderId);

        // clearPurchases empties the purchases but keeps the SKU rows, so the €2.49 price
        // survives.
        inBackground(dao::clearPurchases);
        await(() -> rows.get().get(0).purchases.isEmpty());
        assertEquals("€2.49", rows.get().get(0).skuDetails.skuPrice);
    }

    /** processPurchases keeps only what the store reports as bought; a pending one is not stored. */
    @Test
    public void aPendingPurchaseIsNotStoredAsBought() throws Exception {
        inBackground(() -> dao.insertSkuDetails(Arrays.asList(sku(MONTHLY, "€1.99"))));
        AtomicReference<List<SkuWithPurchases>> rows = observe();
        // Both purchases are built from store JSON with an empty signature and differ only in
        // order id, state and token.
        Purchase bought = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + MONTHLY
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"bought\"}", "");
        Purchase pending = new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"" + MONTHLY
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":4,\"purchaseToken\":\"pending\"}", "");

        // Response code 0 is the billing library's OK, so both purchases are handed on, with the
        // pending one first in the list.
        PurchaseManager.getInstance(app).getBillingHelper().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Arrays.asList(pending, bought));
        // Waits for a non-empty purchase list, then checks that just the bought token was stored.
        await(() -> rows.get() != null && !rows.get().get(0).purchases.isEmpty());

        assertEquals(1, rows.get().get(0).purchases.size());
        assertEquals("bought", rows.get().get(0).purchases.get(0).purchaseToken);
    }
}
