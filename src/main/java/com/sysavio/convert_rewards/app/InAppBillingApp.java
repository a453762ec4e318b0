package com.sysavio.convert_rewards.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.a_2;

import com.android.volley.l;
import com.android.volley.m;
import com.google.android.gms.ads.f;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.reward.c_2;
import com.sysavio.convert_rewards.R;

/**
 * Application subclass that holds the process-wide ad objects and request queue, all created or
 * loaded once in onCreate.
 */
public class InAppBillingApp extends Application {

    private m requestQueue;
    private static InAppBillingApp instance;
    public c_2 rewardedVideoAd;
    public f interstitialAd;

    /**
     * Returns null until onCreate has run for this process.
     */
    public static synchronized InAppBillingApp getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(l<T> req) {
        // Every queued request gets the same tag, so all requests from this app share one tag.
        req.a((Object) "inappbillingapp");
        getRequestQueue().a(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the base context is already attached.
        a_2.a(this);
    }

    public m getRequestQueue() {
        // Created on first call from the application context and reused afterwards.
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.l.a(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the ad setup, so getInstance returns this from here on.
        instance = this;
        g.a(this, getString(R.string.app_id));
        rewardedVideoAd = g.a(this);
        rewardedVideoAd.a(getResources().getString(R.string.rewarded_ad_unit), new com.google.android.gms.ads.c_2.a_2().a());
        interstitialAd = new f(this);
        interstitialAd.a(getString(R.string.interstitial_ad_unit));
        interstitialAd.a(new com.google.android.gms.ads.c_2.a_2().a());

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}
