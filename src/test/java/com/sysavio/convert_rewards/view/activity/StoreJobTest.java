package com.sysavio.convert_rewards.view.activity;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.sysavio.convert_rewards.JobSupport;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.billing.BillingHelper;
import com.sysavio.convert_rewards.room.database.AppDatabase;
import com.sysavio.convert_rewards.room.entity.SkuDetails;
import com.sysavio.convert_rewards.room.entity.SkuWithPurchases;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.view.fragment.dialog.BillingPremiumDialog;
import com.sysavio.convert_rewards.viewmodel.BillingVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StoreJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        AppDatabase.clearInstance();
        ShadowLog.reset();
        JobSupport.startBackend("user " + JobSupport.PHONE + " Asha 120");
    }

    @After
    public void stop() {
        JobSupport.stopBackend();
        AppDatabase.clearInstance();
    }

    /** Opens Home for the user and waits until billing has reported an outcome of the product query. */
    private ActivityController<HomeActivity> openHome(String country) throws Exception {
        JobSupport.registerUser(app, "Asha", country);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        JobSupport.waitFor(() -> !results().isEmpty());
        return home;
    }

    private static List<String> results() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BillingVM.class.getName())) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void storeListsThePricesAndOnlyAPaidBuyLandsInRoom() throws Exception {
        HomeActivity home = openHome("Indian").get();
        JobSupport.waitFor(() -> "00120".equals(((TextView) home.findViewById(R.id.points)).getText().toString()));

        home.findViewById(R.id.btn_buy_from_store).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, next).setup().get();
        RecyclerView list = store.findViewById(R.id.rv_store);
        List<String> prices = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            prices.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_product_price)).getText().toString());
        }
        assertEquals(Arrays.asList("₹50.00", "₹100.00", "₹150.00", "₹200.00", "₹250.00", "₹500.00",
                "₹1000.00", "₹2000.00", "₹5000.00"), prices);

        ShadowLog.reset();
        list.getChildAt(4).findViewById(R.id.btn_product_buy).performClick();
        JobSupport.waitFor(() -> results().contains("Purchase cancelled"));
        BillingClient.setNextPurchasePaid(true);
        list.getChildAt(4).findViewById(R.id.btn_product_buy).performClick();
        JobSupport.waitFor(() -> results().contains("Purchase saved"));
        assertEquals(Arrays.asList("Purchase cancelled", "Purchase saved"), results());

        AppDatabase db = AppDatabase.getInstance(app);
        // Nothing in the app writes SKU rows; Room refuses the main thread.
        Thread insert = new Thread(() -> db.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO billing_sku_details (sku_id, sku_type, sku_price) VALUES (?, ?, ?)",
                new Object[]{"hundred_250", "inapp", "₹250.00"}));
        insert.start();
        insert.join();
        AtomicReference<List<SkuWithPurchases>> rows = new AtomicReference<>();
        db.billingDao().getSkuDetailsWithPurchases().observeForever(rows::set);
        JobSupport.waitFor(() -> rows.get() != null);
        assertEquals(1, rows.get().size());
        assertEquals(1, rows.get().get(0).purchases.size());
        assertEquals("hundred_250", rows.get().get(0).purchases.get(0).skuId);

        BillingPremiumDialog premium = new BillingPremiumDialog();
        premium.showNow(store.getSupportFragmentManager(), "premium");
        assertNotNull(premium.getView().findViewById(R.id.tv_billing_price));
    }

    @Test
    public void countryChoosesTheProductsAndAnUnknownOneSavesNothing() throws Exception {
        openHome("International");
        List<String> ids = new ArrayList<>();
        for (SkuDetails product : PremiumCustomerPrefs.getBillingProducts(app)) {
            ids.add(product.skuId);
        }
        assertEquals(Arrays.asList("hundred_250", "hundred_500", "thousand_1000", "thousand_2000", "thousand_5000"), ids);

        PremiumCustomerPrefs.setProductTag(app, null);
        ShadowLog.reset();
        openHome("Nepal");
        assertEquals(Arrays.asList("No products for country Nepal"), results());
        assertNull(app.getSharedPreferences("premium_Customer", 0).getString("product_tag", null));
    }

    @Test
    public void connectedBroadcastReplacesTheHelperUntilHomeIsDestroyed() throws Exception {
        ActivityController<HomeActivity> home = openHome("Indian");
        BillingVM vm = ViewModelProviders.of(home.get()).get(BillingVM.class);
        BillingHelper first = vm.getBilling();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        app.sendBroadcast(connectivity);
        JobSupport.waitFor(() -> vm.getBilling() != first);
        BillingHelper second = vm.getBilling();

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(connectivity);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, vm.getBilling());

        home.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(connectivity).isEmpty());
    }
}
