// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing, 1.x style
// int response codes), which no open registry serves and which needs the Play Store.
// Every answer is posted to the main looper, as the real library delivers its callbacks there:
// - startConnection: the connection succeeds (OK).
// - querySkuDetailsAsync: every asked id that ends with a number is answered with that number as
//   its price ("hundred_250" -> "₹250.00"); an id without one is left out of the list (OK).
// - launchBillingFlow: unpaid (USER_CANCELED, no purchases) unless a test called
//   setNextPurchasePaid(true) before; an id without a trailing number is ITEM_UNAVAILABLE;
//   not connected is SERVICE_DISCONNECTED. The outcome reaches the PurchasesUpdatedListener; the
//   returned code is OK when the flow starts, else that same error code.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingClient {

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Pattern TRAILING_NUMBER = Pattern.compile("(\\d+)$");

    private static volatile boolean nextPurchasePaid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * Test hook: the next purchase flow for a known product answers paid (OK with one Purchase)
     * instead of USER_CANCELED. One-shot.
     */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while the real builder keeps it to reach the Play Store
        // billing service.
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The connection always succeeds here, with no Play Store involved, and
                // onBillingServiceDisconnected is never called; the real client can fail or
                // disconnect.
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /** Drops the connection; answers not yet delivered are dropped too. */
    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        final List<SkuDetails> list = ready ? new ArrayList<SkuDetails>() : null;
        if (ready) {
            for (String sku : params.skusList) {
                // Prices come from the id itself, so "gold_99" gives "₹99.00"; the real client
                // asks the store for them.
                String price = priceOf(sku);
                if (price != null) {
                    list.add(new SkuDetails(sku, params.skuType, price));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(code, list);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The code of the launch itself; when a flow starts (OK) its outcome follows below.
        int launch = BillingResponse.OK;
        int outcome;
        List<Purchase> purchases = null;
        if (!ready) {
            launch = outcome = BillingResponse.SERVICE_DISCONNECTED;
        } else if (priceOf(params.sku) == null) {
            launch = outcome = BillingResponse.ITEM_UNAVAILABLE;
        } else if (nextPurchasePaid) {
            nextPurchasePaid = false;
            outcome = BillingResponse.OK;
            Random random = new Random();
            String orderId = String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                    random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
            purchases = Collections.singletonList(new Purchase(params.sku,
                    UUID.randomUUID().toString(), orderId, System.currentTimeMillis()));
        } else {
            outcome = BillingResponse.USER_CANCELED;
        }
        final int result = outcome;
        final List<Purchase> delivered = purchases;
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(result, delivered);
            }
        });
        return launch;
    }

    private static String priceOf(String sku) {
        Matcher matcher = TRAILING_NUMBER.matcher(sku == null ? "" : sku);
        return matcher.find() ? "\u20B9" + matcher.group(1) + ".00" : null;
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // A missing listener is accepted here, whereas the real builder's build() throws
            // IllegalArgumentException without one.
            return new BillingClient(listener);
        }
    }
}
