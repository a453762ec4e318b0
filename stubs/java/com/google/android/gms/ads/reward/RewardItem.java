// Stand-in for Google Mobile Ads' RewardItem (not served by an open registry).
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
