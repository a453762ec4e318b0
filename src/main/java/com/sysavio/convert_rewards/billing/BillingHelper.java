/*
 * The constructor starts setup, and an OK setup triggers the product query, whose results go to
 * preferences. startPurchase hands control to the billing flow, whose outcome returns through
 * onPurchasesUpdated because the client was built with this object as its listener. Paid purchases
 * are copied into Room entities and written on a new thread. The callback is the only channel back
 * to the caller and receives plain text messages.
 */
package com.sysavio.convert_rewards.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sysavio.convert_rewards.room.database.AppDatabase;
import com.sysavio.convert_rewards.room.entity.PurchaseDetails;
import com.sysavio.convert_rewards.room.entity.SkuDetails;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the billing client, saves the products of the user's country for the store and
 * stores paid purchases in the database. Every outcome is reported through the SkuCallback.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    private final SkuCallback callback;
    private final Context context;
    private final BillingClient billingClient;

    public BillingHelper(SkuCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
        // Because the client is built and connected here, products are queried as soon as it is
        // ready, with no further call needed.
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Any code other than OK is only reported, and no product query follows.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    queryProducts();
                } else {
                    BillingHelper.this.callback.onResult("Billing setup failed: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The message is the only effect: startConnection is called only in the
                // constructor, so this helper never reconnects.
                BillingHelper.this.callback.onResult("Billing service disconnected");
            }
        });
    }

    private void queryProducts() {
        List<String> skus = SkuCatalog.skusForCountry(BillingClient.SkuType.INAPP, context);
        // A null list means the catalog has no entry for the saved country, so the message shows
        // that prefs value and no query is made.
        if (skus == null) {
            callback.onResult("No products for country " + PremiumCustomerPrefs.getIndianInternational(context));
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<com.android.billingclient.api.SkuDetails> detailsList) {
                // An OK code with a null list is treated as a failure too.
                if (responseCode != BillingClient.BillingResponse.OK || detailsList == null) {
                    callback.onResult("Product query failed: " + responseCode);
                    return;
                }
                List<SkuDetails> products = new ArrayList<>();
                // Only id, type and price are copied from the library's SkuDetails into the app's
                // entity of the same simple name, which is why the full name is spelled out here.
                for (com.android.billingclient.api.SkuDetails details : detailsList) {
                    SkuDetails product = new SkuDetails();
                    product.skuId = details.getSku();
                    product.skuType = details.getType();
                    product.skuPrice = details.getPrice();
                    products.add(product);
                }
                // An OK answer with an empty list still saves an empty list and reports "Products
                // saved: 0".
                PremiumCustomerPrefs.saveBillingProducts(context, products);
                callback.onResult("Products saved: " + products.size());
            }
        });
    }

    /**
     * This call returns nothing; the result arrives later in onPurchasesUpdated. It relies on the
     * connection that the constructor set up.
     */
    public void startPurchase(Activity activity, String sku, String type) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(type)
                .build();
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // An OK code with a null list falls through to the last branch and is reported as a
        // failure carrying the OK code.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            // The list is built on the calling thread and declared final so the worker thread can
            // read it; each purchase keeps only its token, order id, SKU and time.
            final List<PurchaseDetails> paid = new ArrayList<>();
            for (Purchase purchase : purchases) {
                PurchaseDetails details = new PurchaseDetails();
                details.purchaseToken = purchase.getPurchaseToken();
                details.orderId = purchase.getOrderId();
                details.skuId = purchase.getSku();
                details.purchaseTime = purchase.getPurchaseTime();
                paid.add(details);
            }
            // Room refuses the main thread, where the billing answers arrive.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppDatabase.getInstance(context).billingDao().insertPurchases(paid);
                    // Unlike the other outcomes, this message is sent from the worker thread, so a
                    // callback that touches views must switch to the main thread first.
                    callback.onResult("Purchase saved");
                }
            }).start();
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            callback.onResult("Purchase cancelled");
        } else if (responseCode == BillingClient.BillingResponse.ITEM_UNAVAILABLE) {
            callback.onResult("Product not available");
        } else {
            callback.onResult("Purchase failed: " + responseCode);
        }
    }

    public void disconnect() {
        billingClient.endConnection();
    }
}
