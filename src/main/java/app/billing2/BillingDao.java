package app.billing2;

import androidx.lifecycle.LiveData;

import java.util.List;

import com.mirebex.waterapp.app.room.entity.BillingPurchaseDetails;
import com.mirebex.waterapp.app.room.entity.BillingSkuDetails;
import com.mirebex.waterapp.app.room.entity.SkuWithPurchases;

/**
 * This class provides an interface to cache data about in-app billing
 * and purchases made by the user.
 */
public interface BillingDao {

    void insertSkuDetails(List<BillingSkuDetails> skus);

    void clearPurchases();

    void insertPurchases(List<BillingPurchaseDetails> purchases);

    LiveData<List<SkuWithPurchases>> getSkusWithPurchases();
}
