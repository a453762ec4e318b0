// Stand-in for Google Play Billing's SkuDetailsResponseListener (not served by an open registry).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
