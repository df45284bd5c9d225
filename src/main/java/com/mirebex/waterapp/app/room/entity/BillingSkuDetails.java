package com.mirebex.waterapp.app.room.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One row of billing_sku_details: a product as the billing library last reported it.
 */
@Entity(tableName = "billing_sku_details", indices = {@Index("sku_id")})
public class BillingSkuDetails {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "sku_id")
    public String skuId;

    @NonNull
    @ColumnInfo(name = "sku_type")
    public String skuType;

    @NonNull
    @ColumnInfo(name = "sku_price")
    public String skuPrice;

    @NonNull
    @ColumnInfo(name = "original_json")
    public String originalJson;
}
