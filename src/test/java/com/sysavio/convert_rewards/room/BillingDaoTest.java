/*
 * Checks how BillingDao stores purchases and returns them grouped under their SKU rows. Each test
 * gets a fresh AppDatabase. SKUs go in through raw SQL in one transaction, and purchases through
 * insertPurchases. Both run on one worker thread, and the test blocks on each. load observes the
 * LiveData query and pumps the main looper until a value arrives, then indexes the rows by SKU id.
 */
package com.sysavio.convert_rewards.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.os.Looper;

import com.sysavio.convert_rewards.room.database.AppDatabase;
import com.sysavio.convert_rewards.room.entity.PurchaseDetails;
import com.sysavio.convert_rewards.room.entity.SkuWithPurchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingDaoTest {
    /**
     * A single thread, so writes run one after another in submission order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private AppDatabase db;

    @Before
    public void open() {
        // Clearing the instance first keeps an earlier test's database from leaking into this one.
        AppDatabase.clearInstance();
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        worker.shutdownNow();
        AppDatabase.clearInstance();
    }

    private <T> T offMain(Callable<T> job) throws Exception {
        // Blocks until the job finishes. An exception thrown in the job comes back wrapped in an
        // ExecutionException.
        return worker.submit(job).get();
    }

    private void addSkus(String... skus) throws Exception {
        offMain(() -> {
            SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
            // One transaction makes the 2100 inserts of the large test a single commit instead of
            // 2100.
            sql.beginTransaction();
            for (String sku : skus) {
                sql.execSQL("INSERT INTO billing_sku_details (sku_id, sku_type, sku_price) VALUES (?, ?, ?)",
                        new Object[]{sku, "inapp", "1.00"});
            }
            sql.setTransactionSuccessful();
            sql.endTransaction();
            return null;
        });
    }

    private static PurchaseDetails purchase(String token, String sku, long time) {
        PurchaseDetails p = new PurchaseDetails();
        p.purchaseToken = token;
        p.orderId = "order-" + token;
        p.skuId = sku;
        p.purchaseTime = time;
        return p;
    }

    private void insert(PurchaseDetails... purchases) throws Exception {
        offMain(() -> {
            db.billingDao().insertPurchases(Arrays.asList(purchases));
            return null;
        });
    }

    private Map<String, List<PurchaseDetails>> load() throws Exception {
        AtomicReference<List<SkuWithPurchases>> result = new AtomicReference<>();
        db.billingDao().getSkuDetailsWithPurchases().observeForever(result::set);
        // At most 500 rounds of idle plus 10 ms, about five seconds. The query runs on Room's
        // executor, and the observer only fires once the result has been posted to the main
        // looper.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer from the dao", result.get());
        Map<String, List<PurchaseDetails>> bySku = new HashMap<>();
        for (SkuWithPurchases row : result.get()) {
            bySku.put(row.skuDetails.skuId, row.purchases);
        }
        return bySku;
    }

    @Test
    public void purchasesComeBackUnderTheirSku() throws Exception {
        addSkus("hundred_100", "hundred_250", "app_premium_feature");
        insert(purchase("t1", "hundred_100", 1L), purchase("t2", "hundred_100", 2L),
                purchase("t3", "hundred_250", 3L), purchase("t4", "app_premium_feature", 4L),
                purchase("t5", "no_such_sku", 5L));

        Map<String, List<PurchaseDetails>> bySku = load();

        // A purchase whose SKU has no row, like t5, appears nowhere. app_premium_feature is left
        // out even though it has purchase t4, so the query returns two of the three SKUs.
        assertEquals(2, bySku.size());
        assertFalse(bySku.containsKey("app_premium_feature"));
        assertEquals(2, bySku.get("hundred_100").size());
        assertEquals("order-t3", bySku.get("hundred_250").get(0).orderId);
    }

    @Test
    public void sameTokenReplacesTheRow() throws Exception {
        addSkus("hundred_100", "hundred_250");
        insert(purchase("t1", "hundred_100", 1L));
        insert(purchase("t1", "hundred_250", 9L));

        Map<String, List<PurchaseDetails>> bySku = load();

        // An insert with an existing purchase token replaces the row, which moves t1 to
        // hundred_250 with time 9. hundred_100 is still returned, now with an empty list.
        assertEquals(0, bySku.get("hundred_100").size());
        assertEquals(9L, bySku.get("hundred_250").get(0).purchaseTime);
    }

    @Test
    public void moreThan999SkusStillGetTheirPurchases() throws Exception {
        List<String> skus = new ArrayList<>();
        // 2100 parent keys is more than one statement's 999 bound variables in older SQLite. The
        // first, middle and last purchases check that every batch of keys gets its children.
        for (int i = 0; i < 2100; i++) {
            skus.add("sku_" + i);
        }
        addSkus(skus.toArray(new String[0]));
        insert(purchase("first", "sku_0", 1L), purchase("middle", "sku_1500", 2L), purchase("last", "sku_2099", 3L));

        Map<String, List<PurchaseDetails>> bySku = load();

        assertEquals(2100, bySku.size());
        assertEquals("first", bySku.get("sku_0").get(0).purchaseToken);
        assertEquals("middle", bySku.get("sku_1500").get(0).purchaseToken);
        assertEquals("last", bySku.get("sku_2099").get(0).purchaseToken);
    }
}
