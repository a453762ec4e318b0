/*
 * Runs a prize wheel screen. onCreate binds views, prepares rewarded, banner and interstitial ads,
 * builds a twelve-segment wheel and asks the server whether the 3-hour daily spin is due. A play
 * tap either spins the wheel to a chosen slot or shows a wait dialog. When the wheel stops, the
 * slot is turned into points and posted to the server; on success the points are counted up on
 * screen with a sound or toast, while an ad is shown. interval and dailySpinAvailable are the
 * shared state: fetchSpinStatus sets them, postSpinPoints resets them, and the play button reads
 * them.
 */
package com.sysavio.convert_rewards.view.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sysavio.convert_rewards.spin_library.LuckyWheelView;
import com.sysavio.convert_rewards.spin_library.WheelItem;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.util.RetryCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RewardedVideoAdListener itself, so initRewardedAd registers this activity as the
 * listener and the ad SDK calls the onRewarded methods below.
 */
public class SpinWheelActivity extends BaseActivity implements RewardedVideoAdListener {
    InterstitialAd interstitialAd;
    RewardedVideoAd rewardedVideoAd;

    private TextView spinCountText;
    private TextView pointsText;

    /**
     * Holds at most one player at a time: playResultSound releases the previous one before
     * creating the next, and onDestroy releases the last.
     */
    MediaPlayer mediaPlayer;

    /**
     * Replaced on every showResultDialog call; its button listeners read this field, so they
     * dismiss whichever dialog was created last.
     */
    private Dialog dailyDialog;
    /**
     * Anchor for every snackbar; set in setupWheel, which onCreate runs before fetchSpinStatus so
     * the request's error handlers find it assigned.
     */
    private CoordinatorLayout coordinatorLayout;

    /**
     * Server-reported point balance, refreshed by fetchSpinStatus and after each successful
     * postSpinPoints.
     */
    private long totalPoints;
    private long interval = 0;  // seconds since the last spin, as reported by the server
    /**
     * Stays false until fetchSpinStatus succeeds, so taps before that show the wait dialog;
     * postSpinPoints sets it false again after a recorded spin.
     */
    private boolean dailySpinAvailable = false;

    /**
     * Counter driven by the animatePoints thread; after an animation finishes it equals the last
     * targetPoints, and onItemSelected adds it to the slot's points.
     */
    private int currentPoints;
    private int targetPoints;

    List<WheelItem> wheelItems = new ArrayList<>();

    /**
     * Counts the displayed total up from 0 to points, one step every 100 ms on a background
     * thread, so 20 points take about 2 seconds. Each step posts its text to pointsText because
     * views may only be changed on the main thread.
     */
    private void animatePoints(final int points, int slot) {
        playResultSound(slot);
        currentPoints = 0;
        targetPoints = points;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (currentPoints < targetPoints) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Update the TextView on the main thread
                    final int nextPoints = currentPoints + 1;
                    pointsText.post(new Runnable() {
                        @Override
                        public void run() {
                            pointsText.setText(nextPoints + "");
                        }
                    });

                    currentPoints++;
                }
            }
        }).start();
    }


    /**
     * Builds a full-screen, titleless dialog with its own banner ad, showing either a points win
     * (postResult true) or a wait time in minutes (postResult false). cancelable 0 lets back
     * dismiss it, 1 blocks that, and any other value keeps the Dialog default. In this file it is
     * called only from the play button, with postResult false and cancelable 0.
     */
    private void showResultDialog(String reward, boolean postResult, final int cancelable) {
        dailyDialog = new Dialog(this, R.style.DialogTheme);
        Window window = dailyDialog.getWindow();
        dailyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dailyDialog.setContentView(R.layout.daily_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.popup_window_animation);
        window.setGravity(Gravity.CENTER);

        if (cancelable == 0) {
            dailyDialog.setCancelable(true);
        }
        if (cancelable == 1) {
            dailyDialog.setCancelable(false);
        }

        TextView body = (TextView) dailyDialog.findViewById(R.id.points);
        Button ok = (Button) dailyDialog.findViewById(R.id.btn_reedem);

        //Displaying Ads in  Alert Dialog
        AdView mAdView = (AdView) dailyDialog.findViewById(R.id.admob_adview_popup);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        View.OnClickListener listener;

        // Both branches dismiss on tap; only the body text and, for the wait case, the button
        // label differ.
        if (postResult) {
            body.setText("Congrulation you got:- " + reward + " points");

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dailyDialog.dismiss();
                }
            };
        } else {
            body.setText("Wait " + reward + " minutes for next free daily bonus.");
            ok.setText("CANCEL");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dailyDialog.dismiss();
                }
            };
        }

        ok.setOnClickListener(listener);
        dailyDialog.show();
    }

    /**
     * Sends the won points and the stored phone number to spin_points_add.php. A reply with error
     * false carries its payload as a JSON string in message, which is parsed a second time; then
     * the balance is updated, the daily spin is marked used and the count-up starts. Server errors
     * are only logged, parse failures show a snackbar, and every onSuccess path dismisses the
     * progress dialog. If creating or enqueueing the request throws, a snackbar offers Retry with
     * the same points and slot.
     */
    private void postSpinPoints(final int spinPoints, final int slot) {
        HashMap<String, String> params = new HashMap<>();
        params.put("spin_points", String.valueOf(spinPoints));
        params.put("phone_number", PremiumCustomerPrefs.getMobile(this));

        Log.e("spinwheelactivityinside", "Posting params: " + params.toString());
        try {
            ApiRequest.create(this)
                    .setUrl("spin_points_add.php")
                    .setParams(params)
                    .enqueue(new BaseCallback(this, getDefaultDialog()) {
                        @Override
                        protected void onError(int responseCode, String message) {
                            Log.d("spinwheelactivityinside", "responce_error: " + message.toString());
                            dismissDialog();
                            showSnackbar(coordinatorLayout, message, BaseTransientBottomBar.LENGTH_LONG);
                        }

                        @Override
                        protected void onSuccess(int responseCode, JSONObject response) {
                            Log.d("spinwheelactivityinside", "responce_success: " + response.toString());
                            try {
                                boolean error = response.getBoolean("error");
                                String message = response.getString("message");
                                if (!error) {
                                    JSONObject jObject = new JSONObject(message);
                                    // Starts loading the next rewarded ad; if that load fails,
                                    // onRewardedVideoAdFailedToLoad falls back to the
                                    // interstitial.
                                    loadRewardedAd();
                                    totalPoints = Long.parseLong(jObject.getString("total_points"));
                                    // With interval reset to 0, the next play tap shows a wait of
                                    // (10800 - 0) / 60 = 180 minutes until fetchSpinStatus next
                                    // runs.
                                    dailySpinAvailable = false;
                                    interval = 0;
                                    animatePoints(spinPoints, slot);
                                } else {
                                    logDebug("spinwheelactivityinside", " Error " + message);
                                }
                            } catch (JSONException | NumberFormatException e) {
                                showSnackbar(coordinatorLayout, getString(R.string.something_went_wrong), BaseTransientBottomBar.LENGTH_LONG);
                            }
                            dismissDialog();
                        }
                    });
        } catch (Exception e) {
            Log.d("spinwheelactivityinside", "exception: " + e.getMessage());
            dismissDialog();
            showSnackbarWithAction(coordinatorLayout, e.getMessage(),
                    BaseTransientBottomBar.LENGTH_LONG, getString(R.string.retry), new RetryCallback() {
                        @Override
                        public void onRetry() {
                            postSpinPoints(spinPoints, slot);
                        }
                    });
        }
    }

    /**
     * Slots 1, 7 and 11 score 0 in pointsForSlot and get a Bad Luck toast instead of a sound. Slot
     * 50 is silent. Every other slot plays the raw resource named pointstunes, which is looked up
     * by name at run time.
     */
    public void playResultSound(int slot) {
        switch (slot) {
            case 50:
                break;
            case 7:
            case 1:
            case 11:
                Toast.makeText(getApplicationContext(), "Bad Luck, Try again", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Release the previous player first so repeated wins do not leave earlier
                // MediaPlayer instances holding audio resources.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier("pointstunes", "raw", this.getPackageName()));
                mediaPlayer.start();
        }
    }


    /**
     * Maps a stopped slot to points: 1, 7 and 11 give 0, 2 gives 5, 3 gives 10 and 4 gives 20;
     * every other slot falls to default and also gives 0. These values match the texts of
     * wheelItems counted from 1, where entries 1, 7 and 11 are the "00" segments. Daily spins
     * target only 3 or 4, so they award 10 or 20.
     */
    private int pointsForSlot(int slot) {
        int point = 0;

        switch (slot) {
            case 1:
                point = 0;
                break;
            case 11:
                point = 0;
                break;
            case 7:
                point = 0;
                break;
            case 2:
                point = 5;
                break;
            case 3:
                point = 10;
                break;
            case 4:
                point = 20;
                break;
            default:
                break;
        }

        return point;
    }

    /**
     * Sets the toolbar, fills the wheel with twelve segments in display order, and wires the play
     * button and the stop listener. Segment texts are labels only: the points actually posted come
     * from pointsForSlot, not from these strings.
     */
    private void setupWheel() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar), true, getString(R.string.spin_win), (TextView) findViewById(R.id.tv_toolbar_title));
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        final LuckyWheelView wheel = (LuckyWheelView) findViewById(R.id.luckyWheel);

        WheelItem item = new WheelItem();
        item.text = "00";
        item.icon = R.drawable.coins;
        item.color = 0xFFFFF3E0;
        wheelItems.add(item);

        item = new WheelItem();
        item.text = "5";
        item.icon = R.drawable.coins;
        item.color = 0xFFFFE0B2;
        wheelItems.add(item);

        item = new WheelItem();
        item.text = "10";
        item.icon = R.drawable.coins;
        item.color = 0xFFFFCC80;
        wheelItems.add(item);

        item = new WheelItem();
        item.text = "20";
        item.icon = R.drawable.coins;
        item.color = 0xFFFFF3E0;
        wheelItems.add(item);

        item = new WheelItem();
        item.text = "30";
        item.icon = R.drawable.coins;
        item.color = 0xFFFFE0B2;
        wheelItems.add(item);

        item = new WheelItem();
        item.text = "40";
        item.icon = R.drawable.coins;
        item.color = 0xFFFFCC80;
        wheelItems.add(item);

        item = new WheelItem();
        item.text = "00";
        item.icon = R.drawable.coins;
        item.color = 0xFFFFF3E0;
        wheelItems.add(item);

        item = new WheelItem();
        item.text = "50";
        item.icon = R.drawable.coins;
        item.color = 0xFFFFE0B2;
        wheelItems.add(item);

        item = new WheelItem();
        item.text = "90";
        item.icon = R.drawable.coins;
        item.color = 0xFFFFCC80;
        wheelItems.add(item);

        item = new WheelItem();
        item.text = "100";
        item.icon = R.drawable.coins;
        item.color = 0xFFFFE0B2;
        wheelItems.add(item);

        item = new WheelItem();
        item.text = "00";
        item.icon = R.drawable.coins;
        item.color = 0xFFFFE0B2;
        wheelItems.add(item);

        item = new WheelItem();
        item.text = "500";
        item.icon = R.drawable.coins;
        item.color = 0xFFFFE0B2;
        wheelItems.add(item);

        wheel.setData(wheelItems);
        wheel.setRound(randomRound());

        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Daily spin path: the wheel spins to slot 3 or 4, chosen by randomDailyRound, and
                // the stop listener below then posts the result.
                if (dailySpinAvailable) {
                    int pos = randomDailyRound();
                    wheel.spinToTarget(pos);
                    Log.d("insideplayearn", "inside daily click");
                } else {
                    // Minutes left in the 3-hour window, floored by integer division: with
                    // interval 3650 seconds, (10800 - 3650) / 60 = 119.
                    long minute = (3 * 60 * 60L - interval) / 60;
                    showResultDialog(String.valueOf(minute), false, 0);
                    // A rewarded ad is requested while the wait dialog is open; a failed load
                    // triggers the interstitial fallback.
                    loadRewardedAd();
                }
            }
        });

        wheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void onItemSelected(final int slot) {
                // currentPoints is 0 before any animation and otherwise the last count reached, so
                // a first stop on slot 3 posts 10 + 0 = 10.
                int points = pointsForSlot(slot) + currentPoints;
                postSpinPoints(points, slot);
                // Runs right after the request is queued, without waiting for its reply, so the ad
                // can appear before the count-up starts.
                showRewardedOrFallback();
            }
        });
    }


    /**
     * Creates a fresh InterstitialAd on each call, replacing the field; it is called at start,
     * after a close, and when showInterstitialOrLoad finds nothing loaded.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_spin));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("7584560D05ABC4FCC48C1D3D9CD97692").addTestDevice("").build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new InterstitialAdListener());
    }

    /**
     * Requires rewardedVideoAd to be set, which initRewardedAd does first in onCreate.
     */
    private void loadRewardedAd() {
        rewardedVideoAd.loadAd(getResources().getString(R.string.reward_ad_unit_spin),
                new AdRequest.Builder().build());
    }

    /**
     * Gets the shared rewarded-video instance for this activity, makes this activity its listener
     * and starts the first load; onDestroy later calls destroy on it.
     */
    private void initRewardedAd() {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
    }

    // Daily spins always stop on slot 3 or 4
    private int randomDailyRound() {
        List<Integer> list = Arrays.asList(2, 2, 3, 2, 3, 2);
        Random rand = new Random();
        int randomValue = list.get(rand.nextInt(list.size()));
        Log.i("spinwheelactivityinside", "randomvalue " + randomValue);
        return randomValue + 1;
    }

    /**
     * nextInt(10) gives 0 to 9, so the result is 10 to 19.
     */
    private int randomRound() {
        Random rand = new Random();
        return rand.nextInt(10) + 10;
    }

    private void loadBannerAd() {
        AdView mAdView = (AdView) findViewById(R.id.admob_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Order matters: pointsText is bound before any count-up can run, initRewardedAd comes before
     * setupWheel whose handlers call loadRewardedAd, and setupWheel assigns coordinatorLayout
     * before fetchSpinStatus can report into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spin_wheel_layout);
        pointsText = (TextView) findViewById(R.id.points);
        spinCountText = (TextView) findViewById(R.id.spin_count);

        initRewardedAd();
        loadBannerAd();
        loadInterstitialAd();
        setupWheel();
        fetchSpinStatus();
    }

    @Override
    protected void onDestroy() {
        rewardedVideoAd.destroy(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Asks spinner_get.php for this user's spin state; as in postSpinPoints, the reply's message
     * is itself a JSON string, here holding interval and total_points. On success the daily spin
     * becomes available once at least three whole hours have passed. Server errors are only
     * logged, parse failures show a snackbar, and a thrown request error offers Retry.
     */
    private void fetchSpinStatus() {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", PremiumCustomerPrefs.getUserName(this));
        params.put("phone_number", PremiumCustomerPrefs.getMobile(this));

        Log.e("spinwheelactivityinside", "Posting params: " + params.toString());
        try {
            ApiRequest.create(this)
                    .setUrl("spinner_get.php")
                    .setParams(params)
                    .enqueue(new BaseCallback(this, getDefaultDialog()) {
                        @Override
                        protected void onError(int responseCode, String message) {
                            Log.d("spinwheelactivityinside", "responce_error: " + message.toString());
                            dismissDialog();
                            showSnackbar(coordinatorLayout, message, BaseTransientBottomBar.LENGTH_LONG);
                        }

                        @Override
                        protected void onSuccess(int responseCode, JSONObject response) {
                            Log.d("spinwheelactivityinside", "responce_success: " + response.toString());
                            try {
                                boolean error = response.getBoolean("error");
                                String message = response.getString("message");
                                if (!error) {
                                    JSONObject jObject = new JSONObject(message);

                                    interval = Long.parseLong(jObject.getString("interval"));
                                    totalPoints = Long.parseLong(jObject.getString("total_points"));

                                    // Integer division truncates to whole hours: 10800 seconds
                                    // gives 3 and enables the spin, while 10799 gives 2 and does
                                    // not.
                                    dailySpinAvailable = interval / (3600) >= 3;
                                } else {
                                    logDebug("spinwheelactivityinside", " Error " + message);
                                }
                            } catch (JSONException | NumberFormatException e) {
                                showSnackbar(coordinatorLayout, getString(R.string.something_went_wrong), BaseTransientBottomBar.LENGTH_LONG);
                            }
                            dismissDialog();
                        }
                    });
        } catch (Exception e) {
            Log.d("spinwheelactivityinside", "exception: " + e.getMessage());
            dismissDialog();
            showSnackbarWithAction(coordinatorLayout, e.getMessage(),
                    BaseTransientBottomBar.LENGTH_LONG, getString(R.string.retry), new RetryCallback() {
                        @Override
                        public void onRetry() {
                            fetchSpinStatus();
                        }
                    });
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i("spinwheelactivityinside", "Rewarded:  onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i("spinwheelactivityinside", "Rewarded: onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i("spinwheelactivityinside", "Rewarded: onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i("spinwheelactivityinside", "Rewarded: onRewardedVideoAdLeftApplication ");
    }

    /**
     * Every failed rewarded load, including the ones started after a spin or from the wait dialog,
     * shows a ready interstitial or starts loading one.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i("spinwheelactivityinside", "Rewarded: onRewardedVideoAdFailedToLoad: " + i);
        showInterstitialOrLoad();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("spinwheelactivityinside", "Rewarded: onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i("spinwheelactivityinside", "Rewarded: onRewardedVideoAdClosed");
    }

    /**
     * Shows the interstitial only when one has finished loading; otherwise it starts a new load
     * and nothing is shown by this call.
     */
    public void showInterstitialOrLoad() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * Prefers a loaded rewarded video and otherwise falls back to showInterstitialOrLoad; a
     * NullPointerException from either path is only logged, so the spin flow goes on.
     */
    public void showRewardedOrFallback() {
        try {
            if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
            } else {
                showInterstitialOrLoad();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d("spinwheelactivityinside", "exception ads: " + e.getMessage());
        }
    }

    /**
     * Reloads after each close so the next fallback has a fresh ad; load failures are only logged
     * and nothing here retries them.
     */
    private class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i("spinwheelactivityinside", "Intrestial: onintrsstialAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            Log.i("spinwheelactivityinside", "Intrestial: onintrestialAdFailedToLoad: " + i);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.i("spinwheelactivityinside", "Intrestial: onintrestialAdClosed");
            loadInterstitialAd();
        }
    }
}
