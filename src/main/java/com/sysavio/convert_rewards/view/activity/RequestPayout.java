package com.sysavio.convert_rewards.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.f;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.reward.b_2;
import com.google.android.gms.ads.reward.c_2;
import com.google.android.gms.ads.reward.d;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.api.ApiRequest;
import com.sysavio.convert_rewards.api.BaseCallback;
import com.sysavio.convert_rewards.binding.StoreBinding2;
import com.sysavio.convert_rewards.room.StringBag;
import com.sysavio.convert_rewards.util.Callback;
import com.sysavio.convert_rewards.util.DialogBuilder;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.view.adapter.PayoutRequestAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPayout extends BaseActivity implements d, Callback {

    StoreBinding2 binding;
    f interstitialAd;
    c_2 rewardedAd;
    private PayoutRequestAdapter payoutAdapter;
    private List<StringBag> payouts;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    private int pendingLoads = 0;
    int retryCount = 0;
    int loadAttempts = 0;

    public static void start(Context context) {
        if (context instanceof AppCompatActivity) {
            Intent intent = new Intent(context, RequestPayout.class);
            context.startActivity(intent);
            applySlideTransition(context);
        }
    }

    private void loadInterstitial() {
        interstitialAd = new f(this);
        interstitialAd.a(getString(R.string.interstitial_ad_store));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.a(adRequest);

        interstitialAd.a(new InterstitialAdListener());
    }

    private void loadRewardedAd() {
        rewardedAd.a(getResources().getString(R.string.rewarded_ad_unit),
                new AdRequest.Builder().build());
    }
    private void initRewardedAd() {
        rewardedAd = g.a(this);
        rewardedAd.a((d) this);
        loadRewardedAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.request_payout);
        initRewardedAd();
        loadBannerAd();
        loadInterstitial();
        initViews();

    }

    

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
        payouts.clear();

        try {
String mon = "RequestPayout_new.php?" + "phone_number=" + PremiumCustomerPrefs.getMobile(this).toString().replace(" ","%20");
            Log.d("requestpayout_layout", "realurl: "+mon);
            ApiRequest.create(this).setUrl(mon)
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
                                    JSONArray s = new JSONArray(message);

                                    for (int i = 0; i < s.length(); i++) {
                                        JSONObject offer = (JSONObject) s.get(i);
                                        StringBag payout = new StringBag();
                                        payout.second = offer.getString("token");
                                        payout.fourth = offer.getString("date");
                                        payout.third = offer.getString("price");
                                        payout.first = offer.getString("id");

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
                            dismissDialog();
                            payoutAdapter.e();



                        }

                        @Override
                        protected void onError(int errorCode, String errorMessage) {
                            Log.d("requestpayout_layout", "responce_error: "+errorMessage.toString());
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
                    });
        }
    }   

    private void loadBannerAd() {
        AdView mAdView = findViewById(R.id.admob_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onComplete() {
        showRewardedAd();
        loadPayouts();
    }

    @Override
    public void s_() {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoAdLoaded: ");
    }

    @Override
    public void a(int i) {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoAdFailedToLoad: ");
    }

    @Override
    public void b() {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoAdOpened: ");
    }

    @Override
    public void c() {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoStarted: ");
    }

    @Override
    public void e() {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoAdLeftApplication: ");
    }

    @Override
    public void f() {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoCompleted: ");
    }

    @Override
    public void a(b_2 rewardItem) {
        Log.i("requestpayout_layout", "RewardVideo: onRewarded: ");
    }

    @Override
    public void t_() {
        Log.i("requestpayout_layout", "RewardVideo: onRewardedVideoAdClosed: ");
    }

    public void showInterstitial() {
        if (interstitialAd == null || !interstitialAd.a()) {
            loadInterstitial();
        } else
            interstitialAd.b();
    }

     public void showRewardedAd() {
        try {
            if (rewardedAd != null && rewardedAd.a()) {

                rewardedAd.b();

            } else {

                showInterstitial();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();

            Log.d("requestpayout_layout", "exception ads: " + e.getMessage());
        }

    }

    private class InterstitialAdListener extends com.google.android.gms.ads.a_2 {
        @Override
        public void a(int i) {
            super.a(i);
            Log.i("requestpayout_layout", "Intrestial: onintrestialAdFailedToLoad: "+i);
        }

        @Override
        public void a() {
            super.a();
            Log.i("requestpayout_layout", "Intrestial: onintrsstialAdLoaded");
        }

        @Override
        public void c() {
            super.c();
            Log.i("requestpayout_layout", "Intrestial: onintrestialAdClosed");
            loadInterstitial();
        }
    }
}
