// Stand-in for Google Play Billing's BillingClientStateListener (not served by an open registry).
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
