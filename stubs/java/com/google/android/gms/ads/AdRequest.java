// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads), which no
// open registry serves. Only the members the app calls; a request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            // The device id is ignored here; the real builder records it.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
