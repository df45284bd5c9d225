package com.mirebex.waterapp.app.room.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One row of billing_purchase_details: a purchase as the billing library last reported it.
 */
@Entity(tableName = "billing_purchase_details", indices = {@Index("sku_id")})
public class BillingPurchaseDetails {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "purchase_token")
    public String purchaseToken;

    @NonNull
    @ColumnInfo(name = "order_id")
    public String orderId;

    @NonNull
    @ColumnInfo(name = "sku_id")
    public String skuId;

    @ColumnInfo(name = "purchase_time")
    public long purchaseTime;

    @NonNull
    @ColumnInfo(name = "original_json")
    public String originalJson;

    @ColumnInfo(name = "purchase_state")
    public int purchaseState;
}
