// Stand-in for Google Play Billing's Purchase (not served by an open registry); made by the
// BillingClient stand-in only, for a paid purchase that a test asked for.
package com.android.billingclient.api;

public class Purchase {

    private final String sku;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;

    Purchase(String sku, String purchaseToken, String orderId, long purchaseTime) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
