// Stand-in for Google Mobile Ads' RewardedVideoAd (an interface in the real library; a plain class
// here, since the app only calls its members). No ad ever fills: isLoaded() is false, show() does
// nothing and the listener is never called.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public RewardedVideoAd() {
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
