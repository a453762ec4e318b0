/*
 * Sets up process-wide services when the app starts. MultiDex is installed before any of the app's
 * own classes load, and onCreate() stores the application as a static singleton. onCreate() also
 * starts loading one rewarded video ad and one interstitial ad. A single Volley request queue is
 * built on first use and fed by addToRequestQueue().
 */
package com.sysavio.convert_rewards.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.sysavio.convert_rewards.R;

public class InAppBillingApp extends Application {

    private RequestQueue requestQueue;
    /**
     * Set in onCreate(), so getInstance() returns null before the application has been created.
     */
    private static InAppBillingApp instance;
    public RewardedVideoAd rewardedVideoAd;
    public InterstitialAd interstitialAd;

    public static synchronized InAppBillingApp getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request gets the same tag, so RequestQueue.cancelAll("inappbillingapp") cancels
        // all requests added through this method at once.
        req.setTag("inappbillingapp");
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate(), so classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created on first use with the application context, so the queue never holds on to an
            // activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MobileAds.initialize(this, getString(R.string.app_id));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.loadAd(getResources().getString(R.string.rewarded_ad_unit), new com.google.android.gms.ads.AdRequest.Builder().build());
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));
        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}
