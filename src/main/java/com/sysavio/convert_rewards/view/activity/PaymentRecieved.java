/*
 * Shows the payments the server reports as received for the stored mobile number, with banner,
 * rewarded and interstitial ads around the list. onCreate binds the layout, creates the rewarded
 * ad with this activity as its listener, loads the banner and an interstitial, then sets up the
 * toolbar and list and calls loadPayments. loadPayments clears the payments list that
 * PaymentAdapter displays, requests the data and fills the list from the response. After each
 * success callback it tries the rewarded ad and falls back to the interstitial. Closing either ad
 * loads a fresh one, and onDestroy destroys the rewarded ad.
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

import com.google.android.gms.ads.AdListener;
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
import com.sysavio.convert_rewards.binding.PurchasesBinding;
import com.sysavio.convert_rewards.room.PaymentRecord;
import com.sysavio.convert_rewards.util.DialogBuilder;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.view.adapter.PaymentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRecieved extends BaseActivity implements RewardedVideoAdListener {

    PurchasesBinding binding;
    private PaymentAdapter paymentAdapter;
    /**
     * Backing list shared by reference with paymentAdapter; it is cleared and refilled in place,
     * so the adapter only needs notifyDataSetChanged.
     */
    private List<PaymentRecord> payments;
    /**
     * Created once in initRewardedAd and destroyed in onDestroy.
     */
    RewardedVideoAd rewardedAd;
    /**
     * Replaced by a new instance each time loadInterstitialAd runs.
     */
    InterstitialAd interstitialAd;

    public static void start(Context context) {
        // Other kinds of context are ignored, so nothing opens.
        if (!(context instanceof AppCompatActivity))
            return;

        Intent intent = new Intent(context, PaymentRecieved.class);
        context.startActivity(intent);
        applySlideTransition(context);
    }

    private void loadInterstitialAd() {
        // Each call builds a new InterstitialAd with its own listener; closing it calls back here,
        // so an ad is loading for the next showInterstitialAd.
        interstitialAd=new InterstitialAd(PaymentRecieved.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_store));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new InterstitialAdListener());
    }

    private void loadRewardedAd() {
        // Needs the instance created in initRewardedAd; also called after each closed rewarded ad.
        rewardedAd.loadAd(getResources().getString(R.string.rewarded_ad_unit),
                new AdRequest.Builder().build());
    }

    /**
     * The activity itself receives the rewarded video callbacks; below, only a closed ad does
     * anything: it loads the next one.
     */
    private void initRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);

        loadRewardedAd();
    }

    private void setupToolbarAndList() {
        setupToolbar((Toolbar) binding.toolbar.findViewById(R.id.toolbar),
                true,
                getString(R.string.payment_recieved),
                (TextView) binding.toolbar.findViewById(R.id.tv_toolbar_title));

        payments = new ArrayList<>();
        // The adapter gets the same list object that loadPayments fills.
        paymentAdapter = new PaymentAdapter(this, payments);
        binding.purchasesRecyclerView.setAdapter(paymentAdapter);

        loadPayments();
    }

    /**
     * payments is emptied, and the list told so, before the request is sent.
     */
    private void loadPayments() {
        payments.clear();
        // Emptying the list and notifying at once clears the screen while the request runs, so old
        // rows never mix with new ones.
        paymentAdapter.notifyDataSetChanged();
        String wurl;
        try {
            // The phone number is encoded so its characters cannot break the query string.
            wurl = "payment_recieved_new.php?phone_number="+Uri.encode(PremiumCustomerPrefs.getMobile(this).toString());
            Log.d("paymentrecieved", "realurl: " + wurl);


            ApiRequest.create(this).setUrl(wurl).enqueue(new BaseCallback(this, getDefaultDialog()) {
                @Override
                protected void onError(int errorCode, String errorMessage) {
                    Log.d("paymentrecieved", "responce_error: " + errorMessage.toString());
                    // On error only the dialog is dismissed; the list stays empty, its visibility
                    // is unchanged and no ad is shown.
                    dismissDialog();
                }

                @Override
                protected void onSuccess(int errorCode, JSONObject jsonResponse) {
                    Log.d("paymentrecieved", "responce_success: " + jsonResponse.toString());

                    try {
                        boolean error = jsonResponse.getBoolean("error");
                        String message = jsonResponse.getString("message");

                        if(!error) {

                            binding.purchasesRecyclerView.setVisibility(View.VISIBLE);
                            binding.emptyLayout.setVisibility(View.GONE);

                            // message holds a JSON array as a string; each element must carry all
                            // nine keys read below, or JSONException ends the loop.
                            JSONArray array = new JSONArray(message);
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject record = (JSONObject) array.get(i);
                                PaymentRecord payment = new PaymentRecord();


                                payment.token =record.getString("token");
                                payment.date = record.getString("date");
                                payment.price = record.getString("price");
                                payment.id =  record.getString("id");
                                payment.orderId = record.getString("order_id");
                                payment.payType = record.getString("pay_type");
                                payment.payMethod = record.getString("pay_method");
                                payment.payDate = record.getString("pay_date");
                                payment.requestDate = record.getString("request_date");





                                payments.add(payment);

                            }


                        } else {

                            // A server-side error flag swaps the list for the empty layout.
                            binding.purchasesRecyclerView.setVisibility(View.GONE);
                            binding.emptyLayout.setVisibility(View.VISIBLE);

                            logDebug("paymentrecieved", "else message " + message);
                        }

                    }catch (JSONException je) {
                        // Parsing failure shows the same empty state; records added before the
                        // failing element stay in payments while the list is hidden.
                        binding.purchasesRecyclerView.setVisibility(View.GONE);
                        binding.emptyLayout.setVisibility(View.VISIBLE);

                        logDebug("paymentrecieved", "jsonexception Error " + je.getMessage());

                    }

                    // Reached after every success callback, with the error flag set or not, so an
                    // ad attempt follows each response; notifyDataSetChanged comes last so the
                    // adapter sees all added records.
                    dismissDialog();
                    showRewardedAd();
                    paymentAdapter.notifyDataSetChanged();

                }
            });
        } catch (Exception e) {
            Log.d("paymentrecieved", "exception: " + e.getMessage());
            dismissDialog();
            // Exceptions while building or enqueuing the request show a dialog with the message;
            // its retry button dismisses it and calls loadPayments, which clears the list again.
            new DialogBuilder(PaymentRecieved.this)
                    .setMessage(e.getMessage())
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            loadPayments();
                        }
                    })
                    .show();



        }
    }

    private void loadBannerAd() {
        // Loads the banner placed in the activity layout.
        AdView mAdView =  findViewById(R.id.admob_adview);
        final AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

    }

    /**
     * The rewarded listener methods here do nothing but load the next ad once one is closed; a
     * completed video grants no reward.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Loading the next ad here lets showRewardedAd find a loaded ad after a later response.
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {


    }



    /**
     * Logs load results; on close it calls loadInterstitialAd, which replaces interstitialAd with
     * a new instance carrying a new listener.
     */
    private class InterstitialAdListener extends AdListener {


        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i("paymentrecieved", "Intrestial: onintrsstialAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.i("paymentrecieved", "Intrestial: onintrestialAdFailedToLoad: " + errorCode);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.i("paymentrecieved", "Intrestial: onintrestialAdClosed");
            loadInterstitialAd();
        }
    }

    /**
     * When interstitialAd is null or isLoaded() returns false, nothing is shown and a new ad is loaded
     * instead.
     */
    public void showInterstitialAd() {
        if(interstitialAd !=null
                && interstitialAd.isLoaded()) {
            // Only a loaded ad is shown; the ad loaded in the else branch can be shown on a later
            // call.
            interstitialAd.show();
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * Falls back to the interstitial path when the rewarded ad is missing or isLoaded() returns false.
     */
    public void showRewardedAd() {
        try {
            if (rewardedAd !=null
                    && rewardedAd.isLoaded()) {
                // A shown rewarded ad ends in onRewardedVideoAdClosed, which loads the next one.
                rewardedAd.show();
            } else {
                showInterstitialAd();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d("paymentrecieved", "exception ads: " + e.getMessage());
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.payment_recieved);

        // Runs before setupToolbarAndList, so rewardedAd exists by the time the loadPayments
        // callback calls showRewardedAd.
        initRewardedAd();
        loadBannerAd();

        // Starts an interstitial loading early, so the fallback in showRewardedAd may have one
        // ready.
        loadInterstitialAd();
        setupToolbarAndList();
    }

    @Override
    protected void onDestroy() {
        // Destroys the rewarded ad instance created in initRewardedAd before the activity goes
        // away.
        rewardedAd.destroy(this);
        super.onDestroy();
    }
}
