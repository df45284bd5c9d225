/*
 * Keeps one process-wide PurchaseManager that lazily builds a BillingManager. It registers itself
 * as that manager's error listener and shows the errors as toasts.
 */
package app.promo;

import android.content.Context;

import app.billing.BillingErrorListener;
import app.billing.BillingManager;
import com.mirebex.waterapp.app.BaseActivity;
import com.mirebex.waterapp.app.room.entity.BillingPurchaseDetails;

import java.util.List;

public class PurchaseManager implements BillingErrorListener {

    private static PurchaseManager instance;
    public static boolean adsEnabled = true;

    private BillingManager billingHelper;
    private Context context;
    private PurchaseManager(Context ctx)
    {
        context = ctx;
    }

    /**
     * The first caller's context is kept for the life of the instance; contexts passed on later
     * calls are ignored.
     */
    public static PurchaseManager getInstance(Context ctx){
        if(instance==null) instance = new PurchaseManager(ctx);
        return instance;
    }

    public static boolean hasPurchase(List<BillingPurchaseDetails> purchases, String sku)
    {
        // Returns false for an empty list and true for any non-empty one in both branches below,
        // after printing the last purchase's SKU and time; a null list throws.
        if(purchases.size() == 0)
            return false;
        else
        {


            BillingPurchaseDetails lastPurchase = purchases.get(purchases.size()-1);
            long productPurchaseTimeInMillis = lastPurchase.purchaseTime;

            String log = lastPurchase.skuId+"::"+sku+":: "+purchases.size()+"\n [AppUtility]productPurchaseTimeInMillis: "+ productPurchaseTimeInMillis;
            System.out.println(log);

            if(adsEnabled) {
                long timeRemaining = sku.equalsIgnoreCase("unlimited_access_monthly") ? Durations.shortDelayMs : Durations.shortDelayMs;

                return true;
            } else {
                long timeRemaining = sku.equalsIgnoreCase("unlimited_access_monthly") ? Durations.longDelayMs : Durations.longDelayMs;

                return true;
            }
        }
    }

    @Override
    public void onError(String msg) {
        BaseActivity.showToast(context, msg);
    }

    public BillingManager getBillingHelper() {
        // Builds the helper on first use; calling createBillingHelper directly replaces any
        // existing one.
        if(billingHelper == null) createBillingHelper();
        return billingHelper;
    }

    public void createBillingHelper(){
        billingHelper = new BillingManager(context, this);
    }
}
