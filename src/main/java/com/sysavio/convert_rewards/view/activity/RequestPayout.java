/*
 * Shows the signed-in user's payout requests and runs three kinds of ads around them. onCreate
 * sets up a rewarded ad, a banner and an interstitial, then fills the list from the backend, keyed
 * by the mobile number saved in PremiumCustomerPrefs. The adapter shares the payouts list, and it
 * reports back through Callback.onComplete, which shows an ad and reloads the list. The rewarded
 * and interstitial ads each start a new load after they close, so another one is ready for the
 * next onComplete.
 */
package com.sysavio.convert_rewards.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.api.ApiRequest;
import com.sysavio.convert_rewards.api.BaseCallback;
import com.sysavio.convert_rewards.binding.RequestPayoutBinding;
import com.sysavio.convert_rewards.room.PurchaseItem;
import com.sysavio.convert_rewards.util.Callback;
import com.sysavio.convert_rewards.util.DialogBuilder;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.view.adapter.PayoutRequestAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPayout extends BaseActivity implements RewardedVideoAdListener, Callback {

    RequestPayoutBinding binding;
    InterstitialAd interstitialAd;
    RewardedVideoAd rewardedAd;
    private PayoutRequestAdapter payoutAdapter;
    private List<PurchaseItem> payouts;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    private int pendingLoads = 0;
    int retryCount = 0;
    int loadAttempts = 0;

    /**
     * The activity is started only from an AppCompatActivity context; for any other context the
     * call does nothing.
     */
    public static void start(Context context) {
        if (context instanceof AppCompatActivity) {
            Intent intent = new Intent(context, RequestPayout.class);
            context.startActivity(intent);
            applySlideTransition(context);
        }
    }

    /**
     * Each call replaces interstitialAd with a new instance and starts loading it. The listener's
     * onAdClosed calls this method again, so a closed ad is replaced at once.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_store));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new InterstitialAdListener());
    }

    private void loadRewardedAd() {
        rewardedAd.loadAd(getResources().getString(R.string.rewarded_ad_unit),
                new AdRequest.Builder().build());
    }
    /**
     * initRewardedAd must run before onDestroy, which calls destroy on rewardedAd. It also runs
     * before loadRewardedAd, which uses that instance.
     */
    private void initRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before loadBannerAd, which looks up admob_adview in this
        // layout.
        binding = DataBindingUtil.setContentView(this, R.layout.request_payout);
        initRewardedAd();
        loadBannerAd();
        loadInterstitial();
        initViews();

    }

    @Override
    protected void onDestroy() {
        rewardedAd.destroy(this);
        super.onDestroy();
    }

    

    /**
     * The adapter is given the same list object that loadPayouts clears and fills, so
     * notifyDataSetChanged alone refreshes the rows. Registering this activity as the adapter's
     * listener routes its callbacks to onComplete.
     */
    private void initViews() {
        setupToolbar(((Toolbar) binding.toolbar.findViewById(R.id.toolbar)), true, getString(R.string.request_payout),
                ((TextView) binding.toolbar.findViewById(R.id.tv_toolbar_title)));
        payouts = new ArrayList<>();
        payoutAdapter = new PayoutRequestAdapter(this, payouts);
        binding.storeList.setAdapter(payoutAdapter);
        payoutAdapter.setListener(this);
        loadPayouts();
    }

    private void loadPayouts() {
        // The list is emptied and redrawn before the request is sent, so rows from an earlier load
        // do not stay visible while the new one runs.
        payouts.clear();
        payoutAdapter.notifyDataSetChanged();

        try {
// The query uses the mobile number saved at registration, encoded so that a leading '+' survives.
String url = "RequestPayout_new.php?" + "phone_number=" + Uri.encode(PremiumCustomerPrefs.getMobile(this).toString());
            Log.d("requestpayout_layout", "realurl: "+url);
            ApiRequest.create(this).setUrl(url)
                    .enqueue(new BaseCallback(RequestPayout.this, getDefaultDialog()) {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject response) {
                            Log.d("requestpayout_layout", "responce_success: "+response.toString());
                            try {
                                boolean error = response.getBoolean("error");
                                String message = response.getString("message");
                                if (!error) {
                                    binding.storeList.setVisibility(View.VISIBLE);
                                    binding.emptyContainer.setVisibility(View.GONE);
                                    // On success the message field is itself a JSON array string.
                                    // Each element supplies token, date, price and id for one
                                    // PurchaseItem.
                                    JSONArray array = new JSONArray(message);

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject offer = (JSONObject) array.get(i);
                                        PurchaseItem payout = new PurchaseItem();
                                        payout.token = offer.getString("token");
                                        payout.date = offer.getString("date");
                                        payout.price = offer.getString("price");
                                        payout.id = offer.getString("id");

                                        payouts.add(payout);
                                    }

                                } else {
                                    binding.storeList.setVisibility(View.GONE);
                                    binding.emptyContainer.setVisibility(View.VISIBLE);
                                    logDebug("requestpayout_layout","else message "+message);
                                }
                            } catch (JSONException e) {
                                binding.storeList.setVisibility(View.GONE);
                                binding.emptyContainer.setVisibility(View.VISIBLE);
                                logDebug("requestpayout_layout","jsonexception  "+e.getMessage());
                            }
                            // The dialog is dismissed and the adapter refreshed on both the
                            // success path and the error path, after any items have been added.
                            dismissDialog();
                            payoutAdapter.notifyDataSetChanged();



                        }

                        // A failed request shows the empty view instead of the list.
                        @Override
                        protected void onError(int errorCode, String errorMessage) {
                            Log.d("requestpayout_layout", "responce_error: "+errorMessage.toString());
                            binding.storeList.setVisibility(View.GONE);
                            binding.emptyContainer.setVisibility(View.VISIBLE);
                            payoutAdapter.notifyDataSetChanged();
                            dismissDialog();
                        }
                    });
        } catch (Exception e) {
            Log.d("requestpayout_layout", "exception: "+e.getMessage());
            dismissDialog();
            new DialogBuilder(this)
                    .setMessage(e.getMessage())
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            loadPayouts();
                        }
                    })
                    .show();
        }
    }   

    private void loadBannerAd() {
        AdView mAdView = findViewById(R.id.admob_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The Callback hook the adapter calls. It shows an ad first and then reloads the list from the
     * backend.
     */
    @Override
    public void onComplete() {
        showRewardedAd();
        loadPayouts();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoAdLoaded: ");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoAdFailedToLoad: ");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoAdOpened: ");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoStarted: ");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoAdLeftApplication: ");
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoCompleted: ");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i("requestpayout_layout", "RewardVideo: onRewarded: ");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoAdClosed: ");
        // The rewarded ad is loaded again on close, so a later showRewardedAd finds a loaded ad.
        loadRewardedAd();
    }

    /**
     * When no interstitial is ready, this call only starts a new load, so nothing appears on
     * screen until a later call.
     */
    public void showInterstitial() {
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            loadInterstitial();
        } else
            interstitialAd.show();
    }

     /**
      * A loaded rewarded ad is preferred. Otherwise the interstitial path is tried, which may only
      * start loading.
      */
     public void showRewardedAd() {
        try {
            if (rewardedAd != null && rewardedAd.isLoaded()) {

                rewardedAd.show();

            } else {

                showInterstitial();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();

            Log.d("requestpayout_layout", "exception ads: " + e.getMessage());
        }

    }

    /**
     * Logs load results. When an ad closes, a new interstitial is loaded so the next
     * showInterstitial has one ready.
     */
    private class InterstitialAdListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            Log.i("requestpayout_layout", "Intrestial: onintrestialAdFailedToLoad: "+i);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i("requestpayout_layout", "Intrestial: onintrsstialAdLoaded");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.i("requestpayout_layout", "Intrestial: onintrestialAdClosed");
            loadInterstitial();
        }
    }
}
