/*
 * Holds the fixed in-app and subscription SKU lists, plus a subscription management URL.
 */
package app.billing;

import java.util.Arrays;
import java.util.List;

public final class SkuConfig {
    public static String subscriptionUrl = "https://play.google.com/store/account/subscriptions";
    private static final String[] inAppSkus = new String[]{
            "aqua_in_app_one"
    };
    private static final String[] subscriptionSkus = new String[]{
            "unlimited_access_monthly"
    };

    /**
     * Any type other than "inapp" yields the subscription SKUs; each call returns a fixed-size
     * list backed by the array.
     */
    static List<String> getSkus(String itemType) {
        return itemType.equals("inapp")
                ? Arrays.asList(inAppSkus)
                : Arrays.asList(subscriptionSkus);
    }
}
