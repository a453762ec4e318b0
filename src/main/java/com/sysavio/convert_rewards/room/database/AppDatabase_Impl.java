/*
 * Concrete Room database for the two billing tables. createOpenHelper builds the open helper,
 * whose delegate creates, drops and verifies the schema and forwards open and create events to
 * registered callbacks. createInvalidationTracker names the tables whose changes are reported to
 * observers such as the DAO's live query. billingDao hands out one lazily built BillingDaoImpl per
 * database object. clearAllTables empties both tables in a transaction after checking that it is
 * not on the main thread.
 */
package com.sysavio.convert_rewards.room.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.sysavio.convert_rewards.room.dao.BillingDao;
import com.sysavio.convert_rewards.room.dao.BillingDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile, so that the unlocked check in billingDao sees a fully constructed DAO built by
   * another thread.
   */
  private volatile BillingDao _billingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the two hash strings passed after the delegate are compared with what the
    // database has stored to check that its schema matches this code.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Removes both tables; IF EXISTS keeps the call from failing when a table is already gone.
        db.execSQL("DROP TABLE IF EXISTS `billing_sku_details`");
        db.execSQL("DROP TABLE IF EXISTS `billing_purchase_details`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // sku_id is NOT NULL and the primary key of billing_sku_details, so SKU inserts replace by
        // sku_id. In billing_purchase_details, purchase_token is the key and sku_id may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `billing_sku_details` (`sku_id` TEXT NOT NULL, `sku_type` TEXT, `sku_price` TEXT, PRIMARY KEY(`sku_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `billing_purchase_details` (`purchase_token` TEXT NOT NULL, `order_id` TEXT, `sku_id` TEXT, `purchase_time` INTEGER NOT NULL, PRIMARY KEY(`purchase_token`))");
        // The index on sku_id serves the WHERE sku_id IN (...) lookup that attaches purchases to
        // SKUs.
        db.execSQL("CREATE  INDEX `index_billing_purchase_details_sku_id` ON `billing_purchase_details` (`sku_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash, the same first hash passed to RoomOpenHelper, so a
        // later open can compare the two.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"06c6dc1937842ba83477e68611b87ad6\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database reference is set before the invalidation tracker is initialised and before
        // the callbacks run, so both can use it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
            mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // mCallbacks may be null when no callbacks were registered; otherwise each callback
        // receives the freshly created database in list order.
        if (mCallbacks != null) {
          for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
            mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // Expected shape of billing_sku_details: sku_id is TEXT NOT NULL and primary key position
        // 1, and the other two columns are nullable TEXT. TableInfo.read loads the actual shape,
        // and any difference throws, so a migration that leaves columns, keys or indices different
        // stops the open.
        final HashMap<String, TableInfo.Column> _columnsBillingSkuDetails = new HashMap<String, TableInfo.Column>(3);
        _columnsBillingSkuDetails.put("sku_id", new TableInfo.Column("sku_id", "TEXT", true, 1));
        _columnsBillingSkuDetails.put("sku_type", new TableInfo.Column("sku_type", "TEXT", false, 0));
        _columnsBillingSkuDetails.put("sku_price", new TableInfo.Column("sku_price", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBillingSkuDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBillingSkuDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBillingSkuDetails = new TableInfo("billing_sku_details", _columnsBillingSkuDetails, _foreignKeysBillingSkuDetails, _indicesBillingSkuDetails);
        final TableInfo _existingBillingSkuDetails = TableInfo.read(db, "billing_sku_details");
        if (! _infoBillingSkuDetails.equals(_existingBillingSkuDetails)) {
          throw new IllegalStateException("Migration didn't properly handle billing_sku_details(com.sysavio.convert_rewards.room.entity.BillingSkuDetails).\n"
                  + " Expected:\n" + _infoBillingSkuDetails + "\n"
                  + " Found:\n" + _existingBillingSkuDetails);
        }
        // billing_purchase_details is checked the same way, including the non-unique index on
        // sku_id; a missing or differently named index also fails the check.
        final HashMap<String, TableInfo.Column> _columnsBillingPurchaseDetails = new HashMap<String, TableInfo.Column>(4);
        _columnsBillingPurchaseDetails.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", true, 1));
        _columnsBillingPurchaseDetails.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0));
        _columnsBillingPurchaseDetails.put("sku_id", new TableInfo.Column("sku_id", "TEXT", false, 0));
        _columnsBillingPurchaseDetails.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBillingPurchaseDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBillingPurchaseDetails = new HashSet<TableInfo.Index>(1);
        _indicesBillingPurchaseDetails.add(new TableInfo.Index("index_billing_purchase_details_sku_id", false, Arrays.asList("sku_id")));
        final TableInfo _infoBillingPurchaseDetails = new TableInfo("billing_purchase_details", _columnsBillingPurchaseDetails, _foreignKeysBillingPurchaseDetails, _indicesBillingPurchaseDetails);
        final TableInfo _existingBillingPurchaseDetails = TableInfo.read(db, "billing_purchase_details");
        if (! _infoBillingPurchaseDetails.equals(_existingBillingPurchaseDetails)) {
          throw new IllegalStateException("Migration didn't properly handle billing_purchase_details(com.sysavio.convert_rewards.room.entity.BillingPurchaseDetails).\n"
                  + " Expected:\n" + _infoBillingPurchaseDetails + "\n"
                  + " Found:\n" + _existingBillingPurchaseDetails);
        }
      }
      }, "06c6dc1937842ba83477e68611b87ad6", "d26eb187f402845c0484e9a6b2f1cdf9");
    // The helper is built through the configuration's factory with the RoomOpenHelper as its
    // callback, so create, open and migration events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes below are blocking database
    // writes.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so a failure partway leaves both tables as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `billing_sku_details`");
      _db.execSQL("DELETE FROM `billing_purchase_details`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These table names must match the ones the DAO's live-query observer watches, so that a
    // change to either table is reported to it.
    return new InvalidationTracker(this, "billing_sku_details", "billing_purchase_details");
  }

  @Override
  public BillingDao billingDao() {
    // Double-checked locking: the unlocked read returns the cached DAO, and the synchronized
    // re-check ensures two racing threads still get the same instance.
    if (_billingDao != null) {
      return _billingDao;
    } else {
      synchronized(this) {
        if(_billingDao == null) {
          _billingDao = new BillingDaoImpl(this);
        }
        return _billingDao;
      }
    }
  }
}
