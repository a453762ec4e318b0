/*
 * Implements the billing DAO over two SQLite tables. Purchase rows are written through a prepared
 * insert-or-replace adapter, and SKU rows are read and joined in memory with their purchases. The
 * read is a live query. Its first compute registers an invalidation observer on both tables. Each
 * compute then loads the SKUs, groups them by SKU id into empty purchase lists, and fills those
 * lists with a second, chunked IN query inside the same transaction.
 */
package com.sysavio.convert_rewards.room.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import com.sysavio.convert_rewards.room.entity.PurchaseDetails;
import com.sysavio.convert_rewards.room.entity.SkuDetails;
import com.sysavio.convert_rewards.room.entity.SkuWithPurchases;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BillingDaoImpl implements BillingDao {
  /**
   * Every query and transaction here goes through this database's connection and invalidation
   * tracker.
   */
  private final RoomDatabase database;

  /**
   * Writes SKU rows with INSERT OR REPLACE, so a row whose sku_id (the table's primary key)
   * already exists is overwritten; null fields are bound as SQL NULL.
   */
  private final EntityInsertionAdapter<SkuDetails>
      skuDetailsInsertionAdapter;

  /**
   * Writes purchase rows; because purchase_token is the primary key, inserting a token that is
   * already stored replaces that whole row.
   */
  private final EntityInsertionAdapter<PurchaseDetails>
      purchaseDetailsInsertionAdapter;
  /**
   * Each adapter compiles its statement from createQuery against the given database, so bind must
   * fill the placeholders in the same column order as that query.
   */
  public BillingDaoImpl(RoomDatabase database) {
    this.database = database;
    this.skuDetailsInsertionAdapter = new EntityInsertionAdapter<SkuDetails>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `billing_sku_details`(`sku_id`,`sku_type`,`sku_price`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SkuDetails value) {
        // Placeholders are 1-based and follow the column order in createQuery: 1 is sku_id, 2 is
        // sku_type, 3 is sku_price.
        if (value.skuId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.skuId);
        }
        if (value.skuType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.skuType);
        }
        if (value.skuPrice == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.skuPrice);
        }
      }
    };
    this.purchaseDetailsInsertionAdapter = new EntityInsertionAdapter<PurchaseDetails>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `billing_purchase_details`(`purchase_token`,`order_id`,`sku_id`,`purchase_time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseDetails value) {
        if (value.purchaseToken == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.purchaseToken);
        }
        if (value.orderId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.orderId);
        }
        if (value.skuId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.skuId);
        }
        // purchaseTime is a primitive long, so it is always bound and never NULL, matching the NOT
        // NULL purchase_time column.
        stmt.bindLong(4, value.purchaseTime);
      }
    };
  }
  /**
   * Fills, in place, each list in the map with the purchases whose sku_id equals that list's key;
   * nothing is returned, so callers read the results through the same list objects they put in.
   */
  private void fetchPurchasesBySku(
      final ArrayMap<String, ArrayList<PurchaseDetails>> map) {
    final Set<String> keySet = map.keySet();
    // An empty map would produce an invalid IN () clause, so the method returns without querying.
    if (keySet.isEmpty()) {
      return;
    }
    // Split into chunks of at most 999 keys (the bind argument limit)
    if (map.size() > 999) {
      // The chunk maps hold the same ArrayList values as the outer map, so the recursive calls
      // fill the caller's lists. For 2500 keys the chunks are 999 and 999, and the remaining 502
      // are flushed after the loop.
      ArrayMap<String, ArrayList<PurchaseDetails>> map_inner = new ArrayMap<>(999);
      int tmpIndex = 0;
      int mapIndex = 0;
      int limit = map.size();
      while (mapIndex < limit) {
        map_inner.put(map.keyAt(mapIndex), map.valueAt(mapIndex));
        mapIndex++;
        tmpIndex++;
        if (tmpIndex == 999) {
          fetchPurchasesBySku(map_inner);
          map_inner = new ArrayMap<>(999);
          tmpIndex = 0;
        }
      }
      if (tmpIndex > 0) {
        fetchPurchasesBySku(map_inner);
      }
      return;
    }
    StringBuilder stringBuilder = StringUtil.newStringBuilder();
    stringBuilder.append("SELECT `purchase_token`,`order_id`,`sku_id`,`purchase_time` FROM `billing_purchase_details` WHERE `sku_id` IN (");
    final int keySetSize = keySet.size();
    StringUtil.appendPlaceholders(stringBuilder, keySetSize);
    stringBuilder.append(")");
    final String _sql = stringBuilder.toString();
    // The statement needs exactly one bind slot per key, because the base query has no other
    // arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + keySetSize);
    int _argIndex = 1;
    // Binding follows the key set's iteration order, the same count that sized the placeholders,
    // so every placeholder gets a value.
    for (String _item : keySet) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor cursor = database.query(_statement);
    try {
      final int _itemKeyIndex = cursor.getColumnIndex("sku_id");
      // If the result has no sku_id column, rows cannot be matched to keys, so the lists are left
      // unchanged.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfItemPurchaseToken = cursor.getColumnIndexOrThrow("purchase_token");
      final int _cursorIndexOfItemOrderId = cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfItemSkuId = cursor.getColumnIndexOrThrow("sku_id");
      final int _cursorIndexOfItemPurchaseTime = cursor.getColumnIndexOrThrow("purchase_time");
      while (cursor.moveToNext()) {
        // Rows with a NULL sku_id cannot match any key and are skipped; a row whose sku_id has no
        // list in the map is also dropped.
        if (!cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = cursor.getString(_itemKeyIndex);
          final ArrayList<PurchaseDetails> _tmpRelation = map.get(_tmpKey);
          if (_tmpRelation != null) {
            final PurchaseDetails _item_1;
            _item_1 = new PurchaseDetails();
            _item_1.purchaseToken = cursor.getString(_cursorIndexOfItemPurchaseToken);
            _item_1.orderId = cursor.getString(_cursorIndexOfItemOrderId);
            _item_1.skuId = cursor.getString(_cursorIndexOfItemSkuId);
            _item_1.purchaseTime = cursor.getLong(_cursorIndexOfItemPurchaseTime);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closed in finally so the cursor is released even if reading a column throws.
      cursor.close();
    }
  }

  @Override
  public LiveData<List<SkuWithPurchases>> getSkuDetailsWithPurchases(
      ) {
    // Every SKU row except the one whose sku_id is app_premium_feature is returned, and each
    // becomes one SkuWithPurchases in cursor order.
    final String _sql = "select * from billing_sku_details where sku_id != 'app_premium_feature'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs when the LiveData is first activated and again after invalidate(); the query
    // statement is reused across runs and released only when this object is finalized.
    return new ComputableLiveData<List<SkuWithPurchases>>() {
        private InvalidationTracker.Observer _observer;
        @Override
        protected List<SkuWithPurchases> compute() {
          // The observer is created and registered once per LiveData, and later recomputations
          // reuse it. It watches both tables because the result depends on the SKU rows and on
          // their purchases.
          if (_observer == null) {
            _observer = new InvalidationTracker.Observer("billing_purchase_details",
                "billing_sku_details") {
              @Override
              public void onInvalidated(Set<String> tables) {
                // recompute when either table changes
                invalidate();
              }
            };
            database.getInvalidationTracker().addWeakObserver(_observer);
          }
          // The SKU query and the purchase lookup run inside one transaction so both reads see the
          // same data; the transaction is marked successful only if both complete.
          database.beginTransaction();
          try {
            final Cursor _cursor = database.query(_statement);
            try {
              // Maps each sku_id to the list that will hold its purchases; the lists start empty
              // and are filled by fetchPurchasesBySku after the loop.
              final ArrayMap<String, ArrayList<PurchaseDetails>> _collectionBillingPurchases = new ArrayMap<String, ArrayList<PurchaseDetails>>();
              final int _cursorIndexOfItemSkuId = _cursor.getColumnIndexOrThrow("sku_id");
              final int _cursorIndexOfItemSkuType = _cursor.getColumnIndexOrThrow("sku_type");
              final int _cursorIndexOfItemSkuPrice = _cursor.getColumnIndexOrThrow("sku_price");
              final List<SkuWithPurchases> _result = new ArrayList<SkuWithPurchases>(_cursor.getCount());
              while(_cursor.moveToNext()) {
                final SkuDetails _entity;
                // The SkuDetails is null only when all three columns are NULL; any non-null column
                // yields an object.
                if(!(_cursor.isNull(_cursorIndexOfItemSkuId) && _cursor.isNull(_cursorIndexOfItemSkuType) && _cursor.isNull(_cursorIndexOfItemSkuPrice))) {
                  _entity = new SkuDetails();
                  _entity.skuId = _cursor.getString(_cursorIndexOfItemSkuId);
                  _entity.skuType = _cursor.getString(_cursorIndexOfItemSkuType);
                  _entity.skuPrice = _cursor.getString(_cursorIndexOfItemSkuPrice);
                }  else  {
                  _entity = null;
                }
                final SkuWithPurchases _item=new SkuWithPurchases();
                // When sku_id is NULL, the item's purchases stays null rather than becoming an
                // empty list. Rows with the same sku_id would share one list, but sku_id is the
                // table's primary key.
                if (!_cursor.isNull(_cursorIndexOfItemSkuId)) {
                  final String _tmpKey = _cursor.getString(_cursorIndexOfItemSkuId);
                  ArrayList<PurchaseDetails> _tmpRelation;
                  _tmpRelation = _collectionBillingPurchases.get(_tmpKey);
                  if (_tmpRelation == null) {
                    _tmpRelation = new ArrayList<PurchaseDetails>();
                    _collectionBillingPurchases.put(_tmpKey, _tmpRelation);
                  }
                  _item.purchases = _tmpRelation;
                }
                _item.skuDetails = _entity;
                _result.add(_item);
              }
              // Must run after the loop: the items already hold references to the map's lists, so
              // filling the lists here completes every item at once.
              fetchPurchasesBySku(_collectionBillingPurchases);
              database.setTransactionSuccessful();
              return _result;
            } finally {
              _cursor.close();
            }
          } finally {
            database.endTransaction();
          }
        }

        @Override
        protected void finalize() {
          // Returns the pooled query statement once this computable object is garbage-collected.
          _statement.release();
        }
      }.getLiveData();
  }

  @Override
  public void insertPurchases(List<PurchaseDetails> detailsList) {
    // The whole list is written in one transaction, so if an insert throws, the rollback leaves
    // none of the rows stored.
    database.beginTransaction();
    try {
      purchaseDetailsInsertionAdapter.insert(detailsList);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
