/*
 * Implements the billing cache on a Room database by hand. Two insertion adapters write SKU and
 * purchase rows with INSERT OR REPLACE, and a shared statement deletes every purchase; each write
 * runs in its own transaction. The read path builds a LiveData list: it loads the SKU rows except
 * one id, gives each non-null sku_id an empty purchase list in a map, and then attachPurchases
 * fills those lists with a second query, batched at 999 ids. An invalidation observer on both
 * tables recomputes the list after later writes to either table.
 */
package app.billing2;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import androidx.collection.ArrayMap;

import com.mirebex.waterapp.app.room.entity.BillingPurchaseDetails;
import com.mirebex.waterapp.app.room.entity.BillingSkuDetails;
import com.mirebex.waterapp.app.room.entity.SkuWithPurchases;

import app.db.entity.BindableQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Each write method wraps its statement in begin, setTransactionSuccessful and end, so a failure
 * partway through a list leaves none of that list's rows written.
 */
public final class BillingRoomDao implements BillingDao {
    private final RoomDatabase database;

    /**
     * Declared with raw types, so insert calls on them compile without element type checks; the
     * constructor fixes the real entity type of each.
     */
    private final EntityInsertionAdapter skuInsertionAdapter;
    private final EntityInsertionAdapter purchaseInsertionAdapter;
    /**
     * Compiled once and reused through acquire and release in clearPurchases.
     */
    private final SharedSQLiteStatement deletePurchasesStatement;

    //--------------------------------------------------------------------------
    public BillingRoomDao(RoomDatabase database_)
    {
        database = database_;

        // Setup insertion adapter
        skuInsertionAdapter = new EntityInsertionAdapter<BillingSkuDetails>(database_) {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites a row that conflicts on a unique or primary key instead of
                // failing the insert; bind() fills the four placeholders by 1-based index in this
                // column order.
                return "INSERT OR REPLACE INTO `billing_sku_details`(`sku_id`,`sku_type`,`sku_price`,`original_json`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BillingSkuDetails value) {
                // Each nullable string column goes through bindNull when the field is null and
                // bindString otherwise, so a null field is stored as SQL NULL.
                if (value.skuId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.skuId);
                }
                if (value.skuType == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.skuType);
                }
                if (value.skuPrice == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.skuPrice);
                }
                if (value.originalJson == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.originalJson);
                }
            }
        };

        // Setup insertion adapter
        purchaseInsertionAdapter = new EntityInsertionAdapter<BillingPurchaseDetails>(database_) {
            @Override
            public String createQuery() {
                // The six placeholders match the bind indexes below: four strings with null
                // branches, and purchase_time and purchase_state bound as longs.
                return "INSERT OR REPLACE INTO `billing_purchase_details`(`purchase_token`,`order_id`,`sku_id`,`purchase_time`,`original_json`,`purchase_state`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BillingPurchaseDetails value) {
                if (value.purchaseToken == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.purchaseToken);
                }
                if (value.orderId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.orderId);
                }
                if (value.skuId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.skuId);
                }
                // No null branch here; purchaseTime and, below, purchaseState go straight to
                // bindLong.
                statement.bindLong(4, value.purchaseTime);
                if (value.originalJson == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.originalJson);
                }
                statement.bindLong(6, value.purchaseState);
            }
        };

        // Setup statement
        deletePurchasesStatement = new SharedSQLiteStatement(database_) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every purchase row is removed, while SKU rows stay.
                final String query = "DELETE from billing_purchase_details";
                return query;
            }
        };
    }

    @Override
    public void insertSkuDetails(List<BillingSkuDetails> skus)
    {
        // endTransaction() is in finally, so it runs whether or not the insert throws;
        // setTransactionSuccessful() is reached only when the insert returns normally.
        database.beginTransaction();
        try {
            // Runs the one compiled INSERT for each element of the list; an empty list writes
            // nothing and the transaction still commits.
            skuInsertionAdapter.insert(skus);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clearPurchases()
    {
        // The statement is acquired before the bracket and handed back in finally, after endTransaction(), even
        // when the delete throws.
        SupportSQLiteStatement stmt = deletePurchasesStatement.acquire();
        database.beginTransaction();
        try {
            // The count of deleted rows that this returns is ignored.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deletePurchasesStatement.release(stmt);
        }
    }

    @Override
    public LiveData<List<SkuWithPurchases>>
    getSkusWithPurchases() {
        // Excludes the single SKU id named here; its purchases are never loaded, because
        // attachPurchases only queries ids that reached the map.
        final String query = "select * from billing_sku_details where sku_id != 'app_premium_feature'";
        // The query has no placeholders, hence zero arguments; this one bq is reused by every
        // recomputation of the live data below.
        final BindableQuery bq = BindableQuery.obtain(query, 0);
        // compute() runs on the database's query executor rather than on the caller's thread, and
        // getLiveData() at the end returns the LiveData that emits each computed list.
        return new ComputableLiveData<List<SkuWithPurchases>>(database.getQueryExecutor()) {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<SkuWithPurchases> compute() {
                // The observer is created and registered once, on the first computation. It
                // watches both tables, so a change to SKUs or purchases triggers invalidate().
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("billing_purchase_details", "billing_sku_details") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Schedules another compute(), which reruns both the SKU query and the
                            // purchase queries.
                            invalidate();
                        }
                    };
                    // Registered weakly, so the tracker alone does not keep the observer
                    // reachable; the observer field holds it for as long as this computable lives.
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // One transaction covers the SKU query and the purchase queries in
                // attachPurchases, so both read the same state of the two tables.
                database.beginTransaction();
                try {
                    final Cursor cursor = database.query(bq);
                    try {
                        // getColumnIndexOrThrow fails the whole computation if a column is missing
                        // from the result.
                        final int _cursorIndexOfSkuId =
                                cursor.getColumnIndexOrThrow("sku_id");
                        final int _cursorIndexOfSkuType =
                                cursor.getColumnIndexOrThrow("sku_type");
                        final int _cursorIndexOfSkuPrice =
                                cursor.getColumnIndexOrThrow("sku_price");
                        final int _cursorIndexOfOriginalJson =
                                cursor.getColumnIndexOrThrow("original_json");
                        // Keys are sku_id values and each value list is the same object stored in
                        // a result entry, so filling the map's lists later fills the results too.
                        final ArrayMap<String, ArrayList<BillingPurchaseDetails>>
                                _collectionPurchases =
                                new ArrayMap<String, ArrayList<BillingPurchaseDetails>>();
                        final List<SkuWithPurchases> _result =
                                new ArrayList<SkuWithPurchases>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final BillingSkuDetails _item;
                            _item = new BillingSkuDetails();
                            _item.skuId = cursor.getString(_cursorIndexOfSkuId);
                            _item.skuType = cursor.getString(_cursorIndexOfSkuType);
                            _item.skuPrice = cursor.getString(_cursorIndexOfSkuPrice);
                            _item.originalJson = cursor.getString(_cursorIndexOfOriginalJson);
                            final SkuWithPurchases _item_1;
                            _item_1 = new SkuWithPurchases();
                            _item_1.skuDetails = _item;
                            // A row whose sku_id is null gets no map entry and is not given a
                            // purchase list here, so no purchases are looked up for it.
                            if (!cursor.isNull(_cursorIndexOfSkuId)) {
                                final String _tmpKey_1;
                                _tmpKey_1 = cursor.getString(_cursorIndexOfSkuId);
                                ArrayList<BillingPurchaseDetails> _tmpPurchasesCollection_1 = _collectionPurchases.get(_tmpKey_1);
                                // Rows with an equal sku_id share one list, so a repeated id sees
                                // the same purchases rather than a separate list.
                                if (_tmpPurchasesCollection_1 == null) {
                                    _tmpPurchasesCollection_1 = new ArrayList<BillingPurchaseDetails>();
                                    _collectionPurchases.put(_tmpKey_1, _tmpPurchasesCollection_1);
                                }
                                _item_1.purchases = _tmpPurchasesCollection_1;
                            }
                            _result.add(_item_1);
                        }
                        // fills the purchase lists already attached to the results
                        attachPurchases(_collectionPurchases);
                        // Reached only when both queries succeed; an exception skips it, and
                        // endTransaction() in the outer finally then ends the transaction without
                        // marking it successful.
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                bq.release();
            }
        }.getLiveData();
    }

    @Override
    public void insertPurchases(List<BillingPurchaseDetails> purchases)
    {
        database.beginTransaction();
        try {
            purchaseInsertionAdapter.insert(purchases);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Fills each list in map, in place, with the purchase rows whose sku_id equals that list's
     * key; it returns nothing, because the caller already holds the same lists inside its results.
     */
    private void attachPurchases(ArrayMap<String, ArrayList<BillingPurchaseDetails>> map) {
        final Set<String> __ids = map.keySet();
        // With no ids there is nothing to query, so an empty map returns at once.
        if (__ids.isEmpty()) {
            return;
        }
        // SQLite's default limit of 999 bound parameters per statement caps the IN list, so larger
        // maps are split into batches, each handled by a recursive call.
        if(map.size() > 999) {
            // split the map and recurse.
            ArrayMap<String, ArrayList<BillingPurchaseDetails>> tmpMap = new ArrayMap<String, ArrayList<BillingPurchaseDetails>>(999);
            int tmpIndex = 0;
            int mapIndex = 0;
            // for each key
            final int limit = map.size();
            while(mapIndex < limit) {
                // add it to the current batch
                tmpMap.put(map.keyAt(mapIndex), map.valueAt(mapIndex));
                tmpIndex++;
                // get to the next element
                mapIndex++;
                // if we reached the batch size, consume
                if(tmpIndex == 999) {
                    attachPurchases(tmpMap);
                    tmpMap = new ArrayMap<String, ArrayList<BillingPurchaseDetails>>(999);
                    tmpIndex = 0;
                }
            }
            // remaining items
            if(tmpIndex > 0) {
                // The last, partial batch is handled here; when the size is an exact multiple of
                // 999, tmpIndex is 0 and no extra call is made.
                attachPurchases(tmpMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `purchase_token`,`order_id`,`sku_id`,`purchase_time`,`original_json`,`purchase_state` FROM `billing_purchase_details` WHERE `sku_id` IN (");
        final int _inputSize = __ids.size();
        // Appends one comma-separated ? per id; three ids give ?,?,? inside the parentheses.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final BindableQuery bq = BindableQuery.obtain(_sql, _argCount);
        // Arguments are 1-based and follow the key set's iteration order; inside IN the
        // placeholders are interchangeable, so that order does not change the rows returned.
        int _argIndex = 1;
        for (String _item : __ids) {
            if (_item == null) {
                bq.bindNull(_argIndex);
            } else {
                bq.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = database.query(bq);
        try {
            final int _itemKeyIndex = _cursor.getColumnIndex("sku_id");
            // If the result has no sku_id column, the lists are left as they are and the method
            // returns; the finally still closes the cursor.
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfPurchaseToken = _cursor.getColumnIndexOrThrow("purchase_token");
            final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
            final int _cursorIndexOfSkuId = _cursor.getColumnIndexOrThrow("sku_id");
            final int _cursorIndexOfPurchaseTime = _cursor.getColumnIndexOrThrow("purchase_time");
            final int _cursorIndexOfOriginalJson = _cursor.getColumnIndexOrThrow("original_json");
            final int _cursorIndexOfPurchaseState = _cursor.getColumnIndexOrThrow("purchase_state");
            while (_cursor.moveToNext()) {
                final String _tmpKey;
                // Rows with a null sku_id, or with an id that has no list in this batch's map, are
                // skipped.
                if (!_cursor.isNull(_itemKeyIndex)) {
                    _tmpKey = _cursor.getString(_itemKeyIndex);
                    final ArrayList<BillingPurchaseDetails> _tmpRelation =
                            map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final BillingPurchaseDetails _item_1;
                        _item_1 = new BillingPurchaseDetails();
                        _item_1.purchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
                        _item_1.orderId = _cursor.getString(_cursorIndexOfOrderId);
                        _item_1.skuId = _cursor.getString(_cursorIndexOfSkuId);
                        _item_1.purchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
                        _item_1.originalJson = _cursor.getString(_cursorIndexOfOriginalJson);
                        _item_1.purchaseState = _cursor.getInt(_cursorIndexOfPurchaseState);
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
        return;
    }

}
