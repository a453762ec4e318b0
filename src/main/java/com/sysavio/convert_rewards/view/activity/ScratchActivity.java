/*
 * Runs a once-per-three-hours scratch card that awards 10 or 20 points and surrounds it with
 * banner, interstitial and rewarded video ads. onCreate starts the ads and asks the server,
 * through fetchInterval, how long ago the user last scratched. Only when that answer arrives does
 * setupViews build the card, so the toolbar, coordinatorLayout and reveal listener exist only
 * after a successful fetch. Revealing the card opens showResultDialog, either with a claim button
 * that calls awardPoints or with a wait message. A successful award updates the stored total,
 * plays a sound and counts the on-screen points up on a background thread.
 */
package com.sysavio.convert_rewards.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.sysavio.convert_rewards.scratch_library.views.ScratchTextView;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.util.RetryCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own rewarded video listener, so the shared rewardedVideoAd reports load, close and
 * failure events back to the methods below.
 */
public class ScratchActivity extends BaseActivity implements RewardedVideoAdListener {

    /**
     * Seconds since the last scratch as reported by the server; stays 0 until fetchInterval
     * succeeds, and it also drives the wait time shown in the dialog.
     */
    private long dailyInterval = 0;
    /**
     * Decides both the text printed under the scratch layer and which dialog a reveal opens;
     * awardPoints clears it after a successful claim so the same screen cannot pay twice.
     */
    private boolean dailyAvailable = false;
    /**
     * Assigned in setupViews and used as the anchor for every snackbar.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Created by playSound and released by playSound or onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private TextView pointsView;
    /**
     * The count-up state is shared by the UI thread and the counting thread in
     * startCountAnimation.
     */
    private int currentPoints;
    private int targetPoints;
    /**
     * Set from the claimed amount after the server accepts it; nothing in this class reads it
     * back.
     */
    private int awardedPoints;
    private Dialog resultDialog;
    RewardedVideoAd rewardedVideoAd;
    InterstitialAd interstitialAd;


    /**
     * Reloads a fresh interstitial whenever the current one closes, so showInterstitial usually
     * has a loaded ad ready.
     */
    private class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i("scratchActivity", "Intrestial: onintrsstialAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            Log.i("scratchActivity", "Intrestial: " + "onintrestialAdFailedToLoad: " + i);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.i("scratchActivity", "Intrestial: " + "onintrestialAdClosed");
            loadInterstitial();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i("scratchActivity", "Rewarded: " + "onRewardedVideoAdFailedToLoad: " + i);
        // A rewarded video that fails to load falls back to an interstitial, which shows one if
        // ready or else starts a new load.
        showInterstitial();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i("scratchActivity", "Rewarded: " + " onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("scratchActivity", "Rewarded: " + "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i("scratchActivity", "Rewarded: " + "onRewardedVideoAdClosed");
        // Ad closed: load the next one.
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i("scratchActivity", "Rewarded: " + "onRewardedVideoAdOpened");
        // Ad opened.
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i("scratchActivity", "Rewarded: " + "onRewardedVideoStarted");
        // Video started.
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i("scratchActivity", "Rewarded: " + "onRewardedVideoAdLeftApplication ");
        // Ad left application.
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Does nothing unless the context is an AppCompatActivity, because the slide transition that
     * follows needs an activity.
     */
    public static void launch(Context context) {
        if (context instanceof AppCompatActivity) {
            context.startActivity(new Intent(context, ScratchActivity.class));
            applySlideTransition(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scratch_layout);
        pointsView = (TextView) findViewById(R.id.points);
        // The ads are requested first so they can load while the interval request is pending; the
        // views that use the reply are built later in the fetchInterval callback.
        initRewardedAd();
        loadBannerAd();
        loadInterstitial();
        fetchInterval();
    }

    private void loadInterstitial() {
        // Each call builds a new InterstitialAd and replaces the field, so only the most recent
        // instance is ever shown.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_daily));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new InterstitialAdListener());
    }

    private void fetchInterval() {
        try {
            // The phone number stored in PremiumCustomerPrefs is URL-encoded so characters such as
            // '+' survive in the query string.
            String url = "scratch_get.php?phone_number=" + Uri.encode(PremiumCustomerPrefs.getMobile(this).toString());
            Log.d("scratchActivity", "realurl: " + url);
            ApiRequest.create(this).setUrl(url).
                    enqueue(new BaseCallback(this, getDefaultDialog()) {
                        @Override
                        protected void onError(int code, String error) {
                            Log.d("scratchActivity", "responce_error: " + error.toString());
                            dismissDialog();
                            showSnackbar(coordinatorLayout, error, BaseTransientBottomBar.LENGTH_LONG);
                        }

                        @Override
                        protected void onSuccess(int code, JSONObject response) {
                            Log.d("scratchActivity", "responce_success: " + response.toString());
                            try {
                                // The reply carries an "error" flag and a "message" that is itself
                                // a JSON string; only when error is false is the message parsed
                                // again for "interval", a string of seconds.
                                boolean isError = response.getBoolean("error");
                                String message = response.getString("message");

                                if (!isError) {
                                    JSONObject jsonObject = new JSONObject(message);
                                    // Worked example: interval 7200 gives 7200/3600 = 2, so the
                                    // bonus is unavailable; 10799 also gives 2 because of integer
                                    // division, so exactly 10800 seconds or more are needed.
                                    dailyInterval = Long.parseLong(jsonObject.getString("interval"));
                                    // The bonus becomes available again after three hours
                                    if (dailyInterval / 3600 >= 3) {
                                        dailyAvailable = true;
                                    } else {
                                        dailyAvailable = false;
                                    }
                                    // The card and its listener are only created here, so a failed
                                    // or error reply leaves the screen without a scratch view.
                                    setupViews();
                                } else {
                                    logDebug("scratchActivity", "else message " );
                                }
                            } catch (JSONException | NumberFormatException e) {
                                // A malformed message or a non-numeric interval shows a snackbar
                                // whose Retry action runs the whole request again.
                                showSnackbarWithAction(coordinatorLayout, getString(R.string.something_went_wrong),
                                        BaseTransientBottomBar.LENGTH_LONG, getString(R.string.retry), new RetryCallback() {
                                            @Override
                                            public void onRetry() {
                                                fetchInterval();
                                            }
                                        });
                            }
                            dismissDialog();
                        }
                    });
        } catch (Exception ex) {
            // Catches failures thrown while the request is being built, before any callback, and
            // offers the same retry.
            Log.d("scratchActivity", "exception: " + ex.getMessage());
            dismissDialog();
            showSnackbarWithAction(coordinatorLayout,
                    ex.getMessage(), BaseTransientBottomBar.LENGTH_LONG, getString(R.string.retry), new RetryCallback() {
                        @Override
                        public void onRetry() {
                            fetchInterval();
                        }
                    });
        }
    }

    private void setupViews() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar), true,
                getString(R.string.scratch_win), ((TextView) findViewById(R.id.tv_toolbar_title)));
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        final ScratchTextView scratchTextView = (ScratchTextView) findViewById(R.id.scratch_view);
        // The amount is drawn once per setup, so the value printed under the layer is the same one
        // passed to the claim dialog.
        String randomPoints = String.valueOf(randomPoints());
        Log.i("scratchActivity", "randomvalue below " + randomPoints);
        Log.i("scratchActivity", "is_daily_reached " + dailyAvailable);

        // When the bonus is not due, the layer hides "0 points" instead of the drawn value.
        scratchTextView.setText(dailyAvailable ? randomPoints + " points" : "0 points");


        if (scratchTextView != null) {
            scratchTextView.setRevealListener(new ScratchTextView.RevealListener() {
                @Override
                public void onReveal(ScratchTextView tv) {
                    Log.i("scratchActivity", "randomvalue below_bwlow" + randomPoints);
                    if (dailyAvailable) {
                        showResultDialog(randomPoints, true, 1);
                        Log.d("insideplayearn", "inside daily click");
                    } else {
                        // Remaining wait is the three-hour window minus the elapsed seconds, in
                        // whole minutes; with an interval of 7200, (10800 - 7200) / 60 = 60
                        // minutes.
                        long minute = (10800 - dailyInterval) / 60;
                        // Passing 0 makes the wait dialog cancelable, and the rewarded ad is
                        // requested right after it opens.
                        showResultDialog(String.valueOf(minute), false, 0);
                        showRewardedAd();
                    }
                }

                @Override
                public void onProgress(ScratchTextView sender, float percent) {
                    Log.i("scratchActivity", "randomvalue percentage " + percent);
                }
            });
        }
    }

    private void loadBannerAd() {
        AdView adView =findViewById(R.id.admob_adview);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private int randomPoints() {
        // Four 10s and four 20s, so each amount is drawn with probability one half.
        List<Integer> list = Arrays.asList(10, 10, 20, 10, 20, 20, 10, 20);
        Random r = new Random();
        int randomItem = list.get(r.nextInt(list.size()));
        Log.i("scratchActivity", "randomvalue " + randomItem);
        return randomItem;
    }

    public void showInterstitial() {
        // Falls back to starting a new load when no interstitial is ready, so this call never
        // waits for an ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    public void showRewardedAd() {
        try {

        // Falls back to the interstitial when no rewarded video is loaded yet.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()){
            rewardedVideoAd.show();
        } else {
            showInterstitial();

        }

        } catch (NullPointerException ex){
            ex.printStackTrace();
            Log.d("scratchActivity", "exception ads: " + ex.getMessage());


        }
    }

    private void loadRewardedAd() {
        // Uses the same rewardedVideoAd instance each time; loading again after a close keeps an
        // ad ready for the next reveal.
        rewardedVideoAd.loadAd(getResources().getString(R.string.reward_ad_unit_scratch), new AdRequest.Builder().build());
    }

    private void initRewardedAd() {
        // The listener must be attached before the first load so the load callbacks reach this
        // activity.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rewarded ad instance is tied to this activity's lifecycle, so resume, pause and
        // destroy are forwarded to it.
        rewardedVideoAd.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        rewardedVideoAd.pause(this);
    }

    @Override
    protected void onDestroy() {
        rewardedVideoAd.destroy(this);
        // Stops playback only if it is still playing, then releases the player in either case to
        // free its native resources.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    private void awardPoints(final String points) {
        try {
            // Sends the claimed amount as a string together with the encoded phone number to the
            // points endpoint.
            String url = "scratch_points.php?phone_number=" + Uri.encode(PremiumCustomerPrefs.getMobile(this).toString()) + "&scratch_points=" + Uri.encode(points.toString());
            Log.d("scratchActivity", "daily_points: " + url);
            ApiRequest.create(this).setUrl(url).
                    enqueue(new BaseCallback(this, getDefaultDialog()) {
                        @Override
                        protected void onError(int code, String error) {
                            Log.d("scratchActivity", "responce_error: " + error.toString());
                            dismissDialog();
                            showSnackbar(coordinatorLayout, error, BaseTransientBottomBar.LENGTH_LONG);
                        }

                        @Override
                        protected void onSuccess(int code, JSONObject response) {
                            Log.d("scratchActivity", "responce_success: " + response.toString());
                            try {
                                boolean isError = response.getBoolean("error");
                                String message = response.getString("message");
                                if (!isError) {
                                    // On acceptance an ad is shown first, then local state changes
                                    // so a second claim on this screen hits the wait branch.
                                    showRewardedAd();
                                    awardedPoints = Integer.parseInt(points);
                                    dailyAvailable = false;
                                    startCountAnimation(points);

                                    // Keeps the locally stored total in step with the server, for
                                    // example a stored 150 plus "20" becomes 170.
                                    long total_points = PremiumCustomerPrefs.getTotalPoints(ScratchActivity.this) + Integer.parseInt(points);
                                    PremiumCustomerPrefs.setTotalPoints(ScratchActivity.this, total_points);
                                } else {
                                    logDebug("scratchActivity", "else message " + message);
                                }
                            } catch (JSONException e) {
                                // Unlike fetchInterval, a malformed reply here gives no retry
                                // action, only a message.
                                showSnackbar(coordinatorLayout, getString(R.string.something_went_wrong), BaseTransientBottomBar.LENGTH_LONG);
                            }
                            dismissDialog();
                        }
                    });
        } catch (Exception ex) {
            // A failure while building the request offers a retry that resends the same amount.
            Log.d("scratchActivity", "exception: " + ex.getMessage());
            dismissDialog();
            showSnackbarWithAction(coordinatorLayout,
                    ex.getMessage(), BaseTransientBottomBar.LENGTH_LONG, getString(R.string.retry), new RetryCallback() {
                        @Override
                        public void onRetry() {
                            awardPoints(points);
                        }
                    });
        }
    }

    /**
     * pointsMin is the point amount when reward is true and a minute count otherwise; is_cancel 0
     * allows back-press dismissal, 1 forbids it, and any other value keeps the dialog default.
     */
    private void showResultDialog(final String pointsMin, boolean reward, int is_cancel){
        resultDialog = new Dialog(this,R.style.DialogTheme);
        Window window = resultDialog.getWindow();
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultDialog.setContentView(R.layout.daily_layout);
        // Full-screen transparent window so the layout supplies the whole visible popup.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.popup_window_animation);
        window.setGravity(Gravity.CENTER);
        if (is_cancel == 0) {
            resultDialog.setCancelable(true);
        }
        if (is_cancel == 1) {
            resultDialog.setCancelable(false);
        }
        TextView tv_points = (TextView) resultDialog.findViewById(R.id.points);
        Button btn_claim = (Button) resultDialog.findViewById(R.id.btn_reedem);
        AdView adView = resultDialog.findViewById(R.id.admob_adview_popup);
        // Each dialog loads its own banner ad inside the popup.
        adView.loadAd(new AdRequest.Builder().build());
        if (reward) {
            tv_points.setText("Congrulation you got:- " + pointsMin + " points");
            // The claim dialog is not cancelable, so this button is its only way out; it sends the
            // award and closes.
            btn_claim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    awardPoints(pointsMin);
                    resultDialog.dismiss();
                }
            });
        } else {
            // The wait branch reuses the claim button as a plain close button.
            tv_points.setText("Wait " + pointsMin + " minutes for next free daily bonus.");
            btn_claim.setText("CANCEL");
            btn_claim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultDialog.dismiss();
                }
            });
        }

        resultDialog.show();
    }

    public void playSound() {
        // Any previous player is released before a new one replaces it, so only one player exists
        // at a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The raw sound is looked up by name at runtime through getIdentifier instead of a
        // generated resource constant.
        mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier("pointstunes", "raw", getPackageName()));
        mediaPlayer.start();
    }

    private void startCountAnimation(String points) {
        playSound();
        // Counting restarts from zero on each award, so the view shows only the amount just won,
        // not the stored total.
        currentPoints = 0;
        targetPoints = Integer.parseInt(points);
        // Counts on a worker thread so the 100 ms sleeps never block the UI; 20 points take about
        // two seconds, showing 1 through 20.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (currentPoints < targetPoints) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The value is captured in a final local before posting, because currentPoints
                    // may have moved on by the time the UI thread runs the update.
                    final int nextPoints = currentPoints + 1;
                    pointsView.post(new Runnable() {
                        @Override
                        public void run() {
                            pointsView.setText("" + nextPoints);
                        }
                    });
                    currentPoints++;
                }
            }
        }).start();
    }
}
