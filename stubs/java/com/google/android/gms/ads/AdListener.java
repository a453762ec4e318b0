// Stand-in for Google Mobile Ads' AdListener (not served by an open registry). The ad stand-ins
// never fill, so nothing calls these.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
