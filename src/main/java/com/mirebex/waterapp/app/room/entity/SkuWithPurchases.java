package com.mirebex.waterapp.app.room.entity;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A SKU row together with the purchase rows that share its sku_id.
 */
public class SkuWithPurchases {
    @Embedded
    public BillingSkuDetails skuDetails;

    @Relation(parentColumn = "sku_id", entityColumn = "sku_id")
    public List<BillingPurchaseDetails> purchases;
}
