package app.billing2;

import androidx.lifecycle.LiveData;

import java.util.List;

import model.PurchaseDetails;
import model.SkuDetails2;
import model.SkuWithPurchases;

/**
 * This class provides an interface to cache data about in-app billing
 * and purchases made by the user.
 */
public interface BillingDao {

    void insertSkuDetails(List<SkuDetails2> skus);

    void clear();

    void insertPurchaseDetails(List<PurchaseDetails> purchases);

    LiveData<List<SkuWithPurchases>> observeSkusWithPurchases();
}
