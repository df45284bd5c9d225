/*
 * Room's concrete database class for the billing schema. createOpenHelper wires a RoomOpenHelper
 * delegate into the configured SQLite helper factory: the delegate creates or drops the two
 * billing tables, runs registered callbacks, and checks after a migration that the live schema
 * matches the expected one. The invalidation tracker watches the same two tables. The billing DAO
 * is built lazily and shared through a volatile field. clearAllTables empties both tables inside
 * one transaction.
 */
package com.mirebex.waterapp.app.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.billing2.BillingDao;
import app.billing2.BillingRoomDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, so a DAO published by one thread inside the lock is fully visible to threads that
  // read it without locking.
  private volatile BillingDao _billingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The argument 1 is the schema version that Room compares with the version stored in the
    // database file to decide between create, open and migrate.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // sku_id is the primary key, so there is at most one row per SKU; every column is NOT
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `billing_sku_details` (`sku_id` TEXT NOT NULL, `sku_type` TEXT NOT NULL, `sku_price` TEXT NOT NULL, `original_json` TEXT NOT NULL, PRIMARY KEY(`sku_id`))");
        _db.execSQL("CREATE  INDEX `index_billing_sku_details_sku_id` ON `billing_sku_details` (`sku_id`)");
        // Purchases are keyed by purchase_token, so each token gives one row, and sku_id is a
        // plain column that several purchases can share.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `billing_purchase_details` (`purchase_token` TEXT NOT NULL, `order_id` TEXT NOT NULL, `sku_id` TEXT NOT NULL, `purchase_time` INTEGER NOT NULL, `original_json` TEXT NOT NULL, `purchase_state` INTEGER NOT NULL, PRIMARY KEY(`purchase_token`))");
        _db.execSQL("CREATE  INDEX `index_billing_purchase_details_sku_id` ON `billing_purchase_details` (`sku_id`)");
        // Room's master table holds the schema identity hash, which must equal the hash passed to
        // RoomOpenHelper below; otherwise opening the database fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"eaea845c10cd3a625cc45ec1b0f3587a\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables and leaves room_master_table, whose row the create path
        // overwrites with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `billing_sku_details`");
        _db.execSQL("DROP TABLE IF EXISTS `billing_purchase_details`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the database builder; it may be null when
        // none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database must be stored before the invalidation tracker is initialised, because the
        // tracker works on this open connection.
        mDatabase = _db;
        // Sets up the tracking that lets observers of billing_sku_details and
        // billing_purchase_details learn about writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected table description. The last Column argument is the primary-key
        // position: 1 is the first key column and 0 means the column is not in the key.
        final HashMap<String, TableInfo.Column> _columnsBillingSkuDetails = new HashMap<String, TableInfo.Column>(4);
        _columnsBillingSkuDetails.put("sku_id", new TableInfo.Column("sku_id", "TEXT", true, 1));
        _columnsBillingSkuDetails.put("sku_type", new TableInfo.Column("sku_type", "TEXT", true, 0));
        _columnsBillingSkuDetails.put("sku_price", new TableInfo.Column("sku_price", "TEXT", true, 0));
        _columnsBillingSkuDetails.put("original_json", new TableInfo.Column("original_json", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBillingSkuDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBillingSkuDetails = new HashSet<TableInfo.Index>(1);
        _indicesBillingSkuDetails.add(new TableInfo.Index("index_billing_sku_details_sku_id", false, Arrays.asList("sku_id")));
        final TableInfo _infoBillingSkuDetails = new TableInfo("billing_sku_details", _columnsBillingSkuDetails, _foreignKeysBillingSkuDetails, _indicesBillingSkuDetails);
        // Reads the actual columns, foreign keys and indices from SQLite, so any difference in
        // type, nullability, key or index makes the two infos unequal.
        final TableInfo _existingBillingSkuDetails = TableInfo.read(_db, "billing_sku_details");
        // A mismatch throws while the database is being opened, and the message shows both the
        // expected and the found schema.
        if (!_infoBillingSkuDetails.equals(_existingBillingSkuDetails)) {
          throw new IllegalStateException("Migration didn't properly handle billing_sku_details(com.mirebex.waterapp.app.room.entity.BillingSkuDetails).\n"
                  + " Expected:\n" + _infoBillingSkuDetails + "\n"
                  + " Found:\n" + _existingBillingSkuDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsBillingPurchaseDetails = new HashMap<String, TableInfo.Column>(6);
        _columnsBillingPurchaseDetails.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", true, 1));
        _columnsBillingPurchaseDetails.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 0));
        _columnsBillingPurchaseDetails.put("sku_id", new TableInfo.Column("sku_id", "TEXT", true, 0));
        _columnsBillingPurchaseDetails.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", true, 0));
        _columnsBillingPurchaseDetails.put("original_json", new TableInfo.Column("original_json", "TEXT", true, 0));
        _columnsBillingPurchaseDetails.put("purchase_state", new TableInfo.Column("purchase_state", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBillingPurchaseDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBillingPurchaseDetails = new HashSet<TableInfo.Index>(1);
        _indicesBillingPurchaseDetails.add(new TableInfo.Index("index_billing_purchase_details_sku_id", false, Arrays.asList("sku_id")));
        final TableInfo _infoBillingPurchaseDetails = new TableInfo("billing_purchase_details", _columnsBillingPurchaseDetails, _foreignKeysBillingPurchaseDetails, _indicesBillingPurchaseDetails);
        // Same check for the purchase table, with six columns and purchase_token as the single
        // primary-key column.
        final TableInfo _existingBillingPurchaseDetails = TableInfo.read(_db, "billing_purchase_details");
        if (!_infoBillingPurchaseDetails.equals(_existingBillingPurchaseDetails)) {
          throw new IllegalStateException("Migration didn't properly handle billing_purchase_details(com.mirebex.waterapp.app.room.entity.BillingPurchaseDetails).\n"
                  + " Expected:\n" + _infoBillingPurchaseDetails + "\n"
                  + " Found:\n" + _existingBillingPurchaseDetails);
        }
      }
    }, "eaea845c10cd3a625cc45ec1b0f3587a", "d4c4aa901ae58e5f07fb8e0de2315082");
    // The helper gets the configured database name and this callback, so the factory's helper runs
    // the delegate's create, open and validation steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the table names whose changes are reported to observers. It must name every table the
    // DAOs query.
    return new InvalidationTracker(this, "billing_sku_details","billing_purchase_details");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction: if either throws, setTransactionSuccessful is skipped
      // and endTransaction in finally rolls both back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `billing_sku_details`");
      _db.execSQL("DELETE FROM `billing_purchase_details`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public BillingDao billingDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each creating one.
    if (_billingDao != null) {
      return _billingDao;
    } else {
      synchronized(this) {
        if(_billingDao == null) {
          _billingDao = new BillingRoomDao(this);
        }
        return _billingDao;
      }
    }
  }
}
