/*
 * Shows the user's point total on the play-and-earn screen and runs a daily bonus that the server
 * allows once its reported interval reaches three hours. Each resume calls fetchDailyStatus, whose
 * reply sets the shown total and the bonus flag through showPoints. Tapping the daily button
 * either offers a random 10 or 20 point reward or shows the minutes left to wait. Redeeming sends
 * the reward to the server and counts the display up to the returned total. Rewarded and
 * interstitial ads load in onCreate and show around these steps, with the interstitial used
 * whenever no rewarded ad is ready.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.api.ApiRequest;
import com.sysavio.convert_rewards.api.BaseCallback;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.util.RetryCallback;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayEarnActivity extends BaseActivity implements RewardedVideoAdListener {

    /**
     * Set in onCreate, so it must exist before any server reply reaches showPoints or
     * animatePoints; used for totals of five or more digits.
     */
    private NumberFormat pointsFormat;
    private TextView pointsText;
    /**
     * Last total parsed from a server reply, from either the status fetch or a redeem.
     */
    private long totalPoints;
    /**
     * Counter read and advanced by the animation thread in animatePoints; it runs from shownPoints
     * up to targetPoints.
     */
    private long animatedPoints;
    private long targetPoints;
    RewardedVideoAd rewardedAd;
    InterstitialAd interstitialAd;
    /**
     * Set only by showPoints, so each count-up animation starts from the last total fetched on
     * resume, not from an earlier animation's end.
     */
    private long shownPoints;
    private long bonusCount = 0l;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Server-reported "interval", treated as seconds by the cooldown math in the daily button
     * handler; reset to 0 after a redeem.
     */
    private long dailyInterval = 0l;
    /**
     * Set by showPoints from the interval and cleared after a redeem; it decides which daily
     * dialog the button opens.
     */
    private boolean dailyBonusReady = false;
    /**
     * Replaced on every showDailyDialog call; the button handlers dismiss whichever dialog is
     * current.
     */
    private Dialog dailyDialog;

    private MediaPlayer pointsSound;


    /**
     * Saves the new total to prefs at once, before the count-up ends, so the stored value is right
     * even if the screen closes mid-animation.
     */
    private void animatePoints(long points) {
        targetPoints = points;
        PremiumCustomerPrefs.setTotalPoints(PlayEarnActivity.this, targetPoints);

        playPointsSound();

        // If points is not above shownPoints the loop below never runs and the text stays as it
        // was.
        animatedPoints = shownPoints;
        // Counts up by one point every 100 ms on a background thread, so going from 100 to 120
        // takes 20 steps, about two seconds.
        new Thread(new Runnable() {

            @Override
            public void run() {


                while (animatedPoints < targetPoints) {
                    try {
                        Thread.sleep(100);


                    } catch (InterruptedException e) {
                        // An interrupt only skips the rest of that wait; the loop goes on
                        // counting.
                        e.printStackTrace();
                    }
                    // Copied into a final local because the posted Runnable runs later on the UI
                    // thread, after animatedPoints has moved on.
                    final long nextPoints = animatedPoints + 1;
                    // TextView changes must happen on the UI thread, so each step is posted rather
                    // than set from this thread.
                    pointsText.post(new Runnable() {
                        @Override
                        public void run() {

                            // Pad to five digits; longer values get grouping separators
                            String value = String.valueOf(nextPoints);
                            // For example 7 shows as 00007 and 345 as 00345, while 12345 shows as
                            // 12,345.
                            if (value.length() == 1) {
                                pointsText.setText("0000" + nextPoints);
                            } else if (value.length() == 2) {
                                pointsText.setText("000" + nextPoints);
                            } else if (value.length() == 3) {
                                pointsText.setText("00" + nextPoints);
                            } else if (value.length() == 4) {
                                pointsText.setText("0" + nextPoints);
                            } else {
                                pointsText.setText("" + pointsFormat.format(nextPoints));
                            }
                        }
                    });

                    animatedPoints++;
                }
            }
        }).start();
    }

    /**
     * Shows a fetched total without animation and works out bonus readiness from the interval.
     */
    private void showPoints(long points, long interval) {
        try {
            shownPoints = points;
            PremiumCustomerPrefs.setTotalPoints(PlayEarnActivity.this, shownPoints);

            String value = String.valueOf(shownPoints);
            if (value.length() == 1) {
                pointsText.setText("0000" + shownPoints);
            } else if (value.length() == 2) {
                pointsText.setText("000" + shownPoints);
            } else if (value.length() == 3) {
                pointsText.setText("00" + shownPoints);
            } else if (value.length() == 4) {
                pointsText.setText("0" + shownPoints);
            } else {
                pointsText.setText("" + pointsFormat.format(shownPoints));
            }

            // Integer division means 10799 seconds gives 2 and stays not ready, while 10800 gives
            // 3 and makes the bonus ready.
            if (interval / 3600 >= 3) {
                dailyBonusReady = true;
            } else {
                dailyBonusReady = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("playearnactivity_get", "inside exception: " + e.getMessage());
        }


    }


    /**
     * The points argument carries the reward amount when isReady is true and the minutes left
     * otherwise.
     */
    private void showDailyDialog(final String points, boolean isReady, int cancelable) {
        dailyDialog = new Dialog(PlayEarnActivity.this, R.style.DialogTheme);
        Window dialogWindow = dailyDialog.getWindow();
        dailyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dailyDialog.setContentView(R.layout.daily_layout);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setWindowAnimations(R.style.popup_window_animation);
        dialogWindow.setGravity(Gravity.CENTER);
        // Only 0 lets the back key close the dialog; the ready dialog is passed 1, so it closes
        // only through its button.
        if (cancelable == 0) {
            dailyDialog.setCancelable(true);
        } else {
            dailyDialog.setCancelable(false);
        }
        TextView title = (TextView) dailyDialog.findViewById(R.id.points);
        Button reedem = (Button) dailyDialog.findViewById(R.id.btn_reedem);
        AdView admobPopupView = (AdView) dailyDialog.findViewById(R.id.admob_adview_popup);
        // A new banner request is made each time the dialog is built.
        admobPopupView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());


        if (isReady) {

            title.setText("Congrulation you got:- " + points + " points");
            // Redeeming starts the server call before dismissing, so the request goes out even
            // though the dialog closes at once.
            reedem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redeemDailyPoints(points);
                    dailyDialog.dismiss();
                }
            });
        } else {
            title.setText("Wait " + points + " minutes for next free daily bonus.");
            reedem.setText("CANCEL");
            reedem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dailyDialog.dismiss();
                }
            });
        }


        dailyDialog.show();
    }

    /**
     * Does nothing unless context is an AppCompatActivity, so a plain application context starts
     * no screen.
     */
    public static void start(final Context context) {
        if (context instanceof AppCompatActivity) {
            context.startActivity(new Intent(context, PlayEarnActivity.class));
            applySlideTransition(context);
        }
    }


    /**
     * The server reply's "message" field is itself a JSON string and is parsed a second time to
     * read "total_points".
     */
    private void redeemDailyPoints(final String points) {
        try {

            // Both query values are URL-encoded, so spaces or symbols in the phone number or
            // points stay inside their parameter.
            String urlPrefix = "daily_point_add.php?phone_number=" + Uri.encode(PremiumCustomerPrefs.getMobile(this).toString());
            String realurl = urlPrefix + "&daily_points=" + Uri.encode(points.toString());
            Log.d("playearnactivity_get", "daily_points: " + realurl);

            ApiRequest.create(PlayEarnActivity.this)
                    .setUrl(realurl)
                    .enqueue(new BaseCallback(PlayEarnActivity.this, getDefaultDialog()){
                        @Override
                        protected void onSuccess(int status, JSONObject jsonObject) {
                            Log.d("playearnactivity_get", "responce_success: " + jsonObject.toString());

                            try {
                                boolean error = jsonObject.getBoolean("error");
                                String response = jsonObject.getString("message");


                                if (!error) {
                                    JSONObject jsonObjectuser = new JSONObject(response);


                                    // The ad is asked for before the new total is parsed, so a bad
                                    // total still leaves the ad showing while the snackbar reports
                                    // the error.
                                    showRewardedAd();

                                    totalPoints = Long.parseLong(jsonObjectuser.getString("total_points"));

                                    // Clearing the flag here blocks a second redeem until the next
                                    // status fetch on resume says the interval has passed again.
                                    dailyBonusReady = false;
                                    dailyInterval = 0;

                                    animatePoints(totalPoints);


                                } else {

                                    // An error reply only logs; no message is shown, and the
                                    // dialog below is still dismissed.
                                    BaseActivity.logDebug("playearnactivity_get", "else message ");



                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showSnackbar(coordinatorLayout, getString(R.string.something_went_wrong), BaseTransientBottomBar.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showSnackbar(coordinatorLayout, getString(R.string.something_went_wrong), BaseTransientBottomBar.LENGTH_LONG);
                            }

                            // Runs after both the success and the caught-exception paths, so the
                            // loading dialog always closes once a reply arrives.
                            dismissDialog();
                        }

                        @Override
                        protected void onError(int status, String error) {
                            Log.d("playearnactivity_get", "responce_error: " + error.toString());
                            dismissDialog();
                            showSnackbar(coordinatorLayout, error, BaseTransientBottomBar.LENGTH_LONG);
                        }

                    });


        } catch (Exception e) {
            Log.d("playearnactivity_get", "exception: " + e.getMessage());
            dismissDialog();
            // The retry action resends the same points value, not a newly picked one.
            showSnackbarWithAction(coordinatorLayout, e.getMessage(), BaseTransientBottomBar.LENGTH_LONG, getString(R.string.retry), new RetryCallback() {
                @Override
                public void onRetry() {
                    redeemDailyPoints(points);
                }
            });

        }
    }

    private void loadBannerAd() {
        AdView adView = (AdView) findViewById(R.id.admob_adview);
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * Must run after setContentView, and before fetchDailyStatus in onResume, which writes into
     * pointsText and coordinatorLayout.
     */
    private void setupViews() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar), true, getString(R.string.play_earn1), (TextView) findViewById(R.id.tv_toolbar_title));
        pointsText = (TextView) findViewById(R.id.points);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        findViewById(R.id.btn_scratch_earn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("insideplayearn", "inside scratch click");
                ScratchActivity.launch(v.getContext());


            }
        });
        findViewById(R.id.btn_spin_earn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), SpinWheelActivity.class));
            }
        });
        findViewById(R.id.btn_daily_earn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dailyBonusReady) {
                    int randomReward = pickRandomReward();
                    showDailyDialog(String.valueOf(randomReward), true, 1);

                    Log.d("insideplayearn", "inside daily click");
                } else {
                    // Daily bonus cooldown in seconds
                    long cooldown = 10800L;
                    // Integer division drops partial minutes: an interval of 9000 gives (10800 -
                    // 9000) / 60 = 30, and 9030 gives 29.
                    long minutes = (cooldown - dailyInterval) / 60;
                    showDailyDialog(String.valueOf(minutes), false, 0);
                    // The wait dialog also triggers an ad, or the interstitial fallback when no
                    // rewarded ad is loaded.
                    showRewardedAd();


                }

            }
        });


        findViewById(R.id.btn_reedem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedeemActivity.start(v.getContext());
            }
        });
    }

    /**
     * Four of the eight entries are 10 and four are 20, so each amount comes up with equal chance.
     */
    private int pickRandomReward() {
        List<Integer> elements = Arrays.asList(10, 10, 20, 10, 20, 20, 10, 20);
        int randomReward = elements.get(new Random().nextInt(elements.size()));
        Log.i("playearnactivity_get", "randomvalue " + randomReward);
        return randomReward;
    }

    /**
     * A fresh InterstitialAd object is made on each call, because onAdClosed and
     * showInterstitialAd call this again to get a new ad.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_daily));
        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        interstitialAd.setAdListener(new InterstitialAdListener());
    }

    private class InterstitialAdListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i("playearnactivity_get", "Intrestial: onintrsstialAdLoaded");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.i("playearnactivity_get", "Intrestial: onintrestialAdClosed");
            // Reloading after close keeps an ad ready for the next showInterstitialAd call.
            loadInterstitialAd();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // A failed load is only logged; the next showInterstitialAd call starts another load.
            Log.i("playearnactivity_get", "Intrestial: onintrestialAdFailedToLoad: " + errorCode);
        }
    }

    private void loadRewardedAd() {
        rewardedAd.loadAd(getResources().getString(R.string.reward_ad_unit_daily), new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    private void initRewardedAd() {
        // The activity is the listener, so the ad callbacks below drive reloading and fallback.
        rewardedAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
    }

    /**
     * Called on every resume, so returning from the scratch or spin screens refreshes the total
     * and bonus state.
     */
    private void fetchDailyStatus() {
        try {

            String urlPrefix = "daily.php?phone_number=" + Uri.encode(PremiumCustomerPrefs.getMobile(this).toString());
            String realurl = urlPrefix + "&name=" + Uri.encode(PremiumCustomerPrefs.getUserName(this).toString());

            Log.d("playearnactivity_get", "realurl: " + realurl);

            ApiRequest.create(PlayEarnActivity.this)
                    .setUrl(realurl)
                    .enqueue(new BaseCallback(PlayEarnActivity.this, getDefaultDialog()){
                        @Override
                        protected void onSuccess(int status, JSONObject jsonObject) {
                            Log.d("playearnactivity_get", "responce_success: " + jsonObject.toString());

                            try {
                                boolean error = jsonObject.getBoolean("error");
                                String response = jsonObject.getString("message");


                                if (!error) {
                                    JSONObject jsonObjectuser = new JSONObject(response);
                                    dailyInterval = Long.parseLong(jsonObjectuser.getString("interval"));


                                    String pointstoshow = jsonObjectuser.getString("total_points");

                                    // An empty total is treated as zero instead of going to the
                                    // number parser.
                                    if ((pointstoshow != null) && (!pointstoshow.isEmpty())) {
                                        totalPoints = Long.parseLong(pointstoshow);
                                    } else {
                                        totalPoints = 0;
                                    }

                                    showPoints(totalPoints, dailyInterval);

                                } else {

                                    BaseActivity.logDebug("playearnactivity_get", "else message ");



                                }
                            } catch (JSONException | NumberFormatException e) {
                                showSnackbar(coordinatorLayout, getString(R.string.something_went_wrong), BaseTransientBottomBar.LENGTH_LONG);
                            }

                            dismissDialog();
                        }

                        @Override
                        protected void onError(int status, String error) {
                            Log.d("playearnactivity_get", "responce_error: " + error.toString());
                            dismissDialog();
                            showSnackbar(coordinatorLayout, error, BaseTransientBottomBar.LENGTH_LONG);
                        }

                    });


        } catch (Exception e) {
            Log.d("playearnactivity_get", "exception: " + e.getMessage());
            dismissDialog();
            // The retry action repeats the whole fetch with the prefs values read again.
            showSnackbarWithAction(coordinatorLayout, e.getMessage(), BaseTransientBottomBar.LENGTH_LONG, getString(R.string.retry), new RetryCallback() {
                @Override
                public void onRetry() {
                    fetchDailyStatus();
                }
            });


        }
    }


    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("playearnactivity_get", "Rewarded: onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i("playearnactivity_get", "Rewarded: onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i("playearnactivity_get", "Rewarded: onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i("playearnactivity_get", "Rewarded: onRewardedVideoAdClosed");
        // Loads the next rewarded ad once one closes, so a later showRewardedAd call can find it
        // ready.
        loadRewardedAd();
    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardedItem) {
        Log.i("playearnactivity_get", "Rewarded:  onRewarded! currency: " + rewardedItem.getType() + "  amount: " + rewardedItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i("playearnactivity_get", "Rewarded: onRewardedVideoAdLeftApplication ");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i("playearnactivity_get", "Rewarded: onRewardedVideoAdFailedToLoad: " + i);
        // A failed rewarded load falls back to the interstitial, which is shown if ready or
        // otherwise loaded.
        showInterstitialAd();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * When nothing is loaded this call shows no ad and only starts a load for a later call.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * Order of choice is rewarded ad first, then interstitial.
     */
    public void showRewardedAd() {
        try {
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                rewardedAd.show();
            } else {
                showInterstitialAd();

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d("playearnactivity_get", "exception ads: " + e.getMessage());
        }
    }

    /**
     * Releases the earlier player before making a new one, so repeated redeems hold only one
     * MediaPlayer.
     */
    public void playPointsSound() {
        if (pointsSound != null) {
            pointsSound.release();
        }
        // The raw resource is looked up by name at runtime instead of through an R constant.
        pointsSound = MediaPlayer.create(this, getResources().getIdentifier("pointstunes", "raw", getPackageName()));
        pointsSound.start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_earn_layout);


        pointsFormat = new DecimalFormat("###,###,###");

        // The rewarded ad must be created here because onResume, which always follows onCreate,
        // calls rewardedAd.resume.
        initRewardedAd();
        loadBannerAd();
        loadInterstitialAd();
        setupViews();



    }

    @Override
    protected void onDestroy() {
        // Stops a playing sound first, then releases the player whether it was playing or not.
        rewardedAd.destroy(this);
        if (pointsSound != null && pointsSound.isPlaying()) {
            pointsSound.stop();
        }
        if (pointsSound != null) {
            pointsSound.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause on to the rewarded ad, matching the resume call in onResume.
        rewardedAd.pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchDailyStatus();
        rewardedAd.resume(this);
    }
}
