// Stand-in for Google Play Billing's PurchasesUpdatedListener (not served by an open registry).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
