/*
 * Drives the home screen: it shows the user's point balance from the server, a banner ad, an
 * optional update prompt, and a drawer menu whose items open other screens, dialogs, the store
 * page or a share sheet. onCreate binds the layout, creates the number format, starts the banner
 * ad, checks the stored update JSON and wires the buttons and drawer items to onClick. onResume
 * calls fetchPoints on every return to the screen; its callback parses the balance into
 * totalPoints and renders it through showPoints. The update, introduction and FAQ dialogs share
 * the popupDialog field. The first balance shown for a fresh user plays a sound once through
 * mediaPlayer, which onDestroy releases.
 */
package com.sysavio.convert_rewards.view.activity;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.api.ApiRequest;
import com.sysavio.convert_rewards.api.BaseCallback;
import com.sysavio.convert_rewards.binding.HomeBinding;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.util.RetryCallback;
import com.sysavio.convert_rewards.viewmodel.BillingVM;
import com.sysavio.convert_rewards.viewmodel.HomeVM;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity
        implements View.OnClickListener{

    /**
     * Format string for the market: link used by the rate item; %s receives getPackageName().
     */
    private final String marketUrlFormat = "market://details?id=%s";
    private HomeBinding binding;
    /**
     * Last balance parsed in fetchPoints; set to 0 when the server sends an empty total_points.
     */
    private long totalPoints;
    /**
     * Holds whichever dialog was created last (update, introduction or FAQ); the update dialog's
     * later button dismisses through this field.
     */
    private Dialog popupDialog;

    /**
     * Holds one player at a time: playSound releases the old one before creating the next, and
     * onDestroy stops and releases the last one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created in onCreate, before onResume triggers the first fetchPoints and so the first
     * showPoints.
     */
    private NumberFormat numberFormat;


    // Pads short values to five digits, larger ones get grouping separators
    private void showPoints(long points){
        String formatted;

        try {

            // The length of the decimal string picks the branch: 7 gives "00007", 42 gives "00042"
            // and 1234 gives "01234"; 12345 and up go through numberFormat, so 1234567 becomes
            // "1,234,567" in a locale that groups with commas.
            String bal=String.valueOf(points);

            if (bal.length()==1) {
                binding.pointsText.setText("0000" + points);
            }else if (bal.length()==2){
                binding.pointsText.setText("000" + points);
            } else if (bal.length()==3) {
                binding.pointsText.setText("00" + points);
            }else if (bal.length()==4){
                binding.pointsText.setText("0" + points);
            } else {
                    formatted = numberFormat.format(points);
                    binding.pointsText.setText("" + formatted);

            }
        } catch (Exception e){
            // Any failure while formatting or setting the text is logged, and the previous text
            // stays on screen.
            e.printStackTrace();
            Log.d("homeactivityget", "exception: " + e.getMessage());

        }
    }


    public static void launch(Context context) {
        // Other kinds of context are ignored, so nothing opens and no transition runs.
        if (!(context instanceof AppCompatActivity))
            return;

        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
        applySlideTransition(context);
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the app handling the URL, such as a browser or store app, start in its own
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private String getAppVersion(Context context) {
        String result = "";

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Removes every letter and hyphen, so a versionName such as "1.4.2-beta" becomes
            // "1.4.2" before checkUpdate compares it; the result stays "" if the package lookup
            // fails.
            result = result.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("homeactivityget", e.getMessage());
        }
        Log.d("homeactivityget", "latestversion " + result);


        return result;
    }

    private void setupAds() {
        // binding must already be set, because the listener below touches binding.fruitStoreImage;
        // onCreate calls this only after setContentView.
        AdView mAdView =  findViewById(R.id.admob_adview);
        final AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The fruit store image stays visible until the onAdLoaded() callback runs;
                // onAdFailedToLoad leaves it in place.
                binding.fruitStoreImage.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    private void checkUpdate() {
        // The update descriptor is a JSON string kept in PremiumCustomerPrefs; null means none was
        // stored, and no dialog appears.
        String updatejson = PremiumCustomerPrefs.getUpdateTag(this);

        if (updatejson != null) {
            try {
                // All five keys are read with getString, so a missing key throws JSONException,
                // which is caught below, and no dialog is shown.
                final JSONObject jobj = new JSONObject(updatejson);
                final String update_required = jobj.getString("update_required");
                String update_current_version = jobj.getString("update_current_version");
                final String update_store_url = jobj.getString("update_store_url");
                final String update_important = jobj.getString("update_important");
                String update_message = jobj.getString("update_title");

                Log.d("homeactivityget", "getupdate: " + update_required+" , "+update_important);

                // Example: update_required "1", update_current_version "2.1" and installed "2.0"
                // shows the dialog; if the installed version is also "2.1", or update_required is
                // "0", nothing happens. The comparison is on exact strings.
                if (update_required.equals("1") && !TextUtils.equals(update_current_version, getAppVersion(this))) {
                    // popupDialog is shared by the update, introduction and FAQ dialogs; each new
                    // dialog replaces the reference held here.
                    popupDialog = new Dialog(this, R.style.DialogTheme);
                    Window window = popupDialog.getWindow();

                    popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    popupDialog.setContentView(R.layout.update_layout);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    window.setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT)); //transparent
                    window.setWindowAnimations(R.style.popup_window_animation);
                    window.setGravity(Gravity.CENTER);
                    TextView title = (TextView) popupDialog.findViewById(R.id.title);
                    TextView payment_message = (TextView) popupDialog.findViewById(R.id.update_description);
                    TextView update_later = (TextView) popupDialog.findViewById(R.id.update_later);
                    TextView update_now = (TextView) popupDialog.findViewById(R.id.update_now);
                    View view = popupDialog.findViewById(R.id.view);

                    // "1" makes the dialog blocking: it cannot be cancelled, and the later button
                    // and its divider view are hidden, leaving update now as the only action.
                    if (update_important.equals("1")){
                        title.setText("Important Update");
                        popupDialog.setCancelable(false);
                        update_later.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                    }
                    else{
                        title.setText("App Update");
                        popupDialog.setCancelable(true);
                        update_later.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                    }

                    payment_message.setText(update_message);
                    update_later.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupDialog.dismiss();
                        }
                    });

                    update_now.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is not dismissed here, so it is still showing when the
                            // user comes back from the store.
                            openUrl(update_store_url);

                        }
                    });

                    popupDialog.show();

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else{
            Log.d("homeactivityget", "update is null");
        }

    }

    private void setupUi() {
        // The drawer starts hidden; tapping its overlay hides it and flips menuRevealed, the same
        // pairing that each drawer item in onClick repeats.
        binding.drawerPopup.revealLayout.setVisibility(View.GONE);
        binding.drawerPopup.revealLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuReveal(binding.drawerPopup.revealLayout);
                menuRevealed = !menuRevealed;


            }
        });

        setupMenuToolbar((Toolbar) binding.toolbar.findViewById(R.id.toolbar),
                binding.drawerPopup.revealLayout,
                getString(R.string.home),
                (TextView) binding.toolbar.findViewById(R.id.tv_toolbar_title));

        binding.drawerPopup.usernameText.setText(PremiumCustomerPrefs.getUserName(this));
        binding.drawerPopup.phoneNumberText.setText(PremiumCustomerPrefs.getMobile(this));

        binding.drawerPopup.faqLayout.findViewById(R.id.faq).setOnClickListener(this);
        binding.drawerPopup.shareLayout.findViewById(R.id.share).setOnClickListener(this);
        binding.drawerPopup.logoutLayout.findViewById(R.id.logout).setOnClickListener(this);
        binding.drawerPopup.infoLayout.findViewById(R.id.info).setOnClickListener(this);
        binding.drawerPopup.rateLayout.findViewById(R.id.rate).setOnClickListener(this);
        binding.btnBuyFromStore.setOnClickListener(this);
        binding.btnFeedback.setOnClickListener(this);
        binding.btnPaymentReceived.setOnClickListener(this);
        binding.btnPlay.setOnClickListener(this);
        binding.btnRequestPayout.setOnClickListener(this);
        binding.btnViewYourPurchases.setOnClickListener(this);

        binding.pointsLayout.setOnClickListener(this);
        // Both view models come from ViewModelProviders, so they outlive configuration changes;
        // addObserver below ties them to this activity's lifecycle events.
        HomeVM viewModel = ViewModelProviders.of(this).get(HomeVM.class);
        //Billing manager
        BillingVM billingVM = ViewModelProviders.of(this).get(BillingVM.class);

        binding.setViewModel(viewModel);

        getLifecycle().addObserver(viewModel);
        getLifecycle().addObserver(billingVM);

        // balanceObserver is already non-null here, because field initializers run when the
        // activity object is constructed, before onCreate.
        viewModel.getLoading().observe(this, balanceObserver);
    }

    private void showIntroduction() {
        // Builds a new full-screen, cancelable dialog into popupDialog and loads one banner ad
        // inside it before showing it.
        popupDialog = new Dialog(this, R.style.DialogTheme);
        Window window = popupDialog.getWindow();

        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.introduction_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT)); //transparent
        window.setWindowAnimations(R.style.popup_window_animation);
        window.setGravity(Gravity.CENTER);
        popupDialog.setCancelable(true);
        AdView mAdView =  popupDialog.findViewById(R.id.admob_adview_popup);
        final AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        popupDialog.show();
    }

    private void showFaq() {
        // Same window setup as the introduction, but the FAQ layout has two banners, and both load
        // the same AdRequest.
        popupDialog = new Dialog(this, R.style.DialogTheme);
        Window window = popupDialog.getWindow();

        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.faq_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT)); //transparent
        window.setWindowAnimations(R.style.popup_window_animation);
        window.setGravity(Gravity.CENTER);
        popupDialog.setCancelable(true);
        AdView mAdView =  popupDialog.findViewById(R.id.admob_adview_popup);
        final AdRequest adRequest = new AdRequest.Builder().build();

        AdView mAdView1 =  popupDialog.findViewById(R.id.admob_adview_popup1);

        mAdView.loadAd(adRequest);
        mAdView1.loadAd(adRequest);

        popupDialog.show();
    }

    /**
     * Ignores null values; any non-null value, true or false, triggers binding.executePendingBindings().
     */
    private Observer<Boolean> balanceObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean loading) {

            if (loading != null) {
                // Flushes pending data-binding updates at once, so the layout reflects the view
                // model's new state without waiting for the next frame.
                binding.executePendingBindings();
            }
        }
    };

    /**
     * Requests the daily balance for the stored mobile number and name, both percent-encoded.
     * Runs on every resume.
     */
    private void fetchPoints() {
        try {
            // The path is relative and carries two query parameters; encoding keeps characters
            // such as spaces or & in the name from breaking the query.
            String wurl = "daily.php?phone_number="+Uri.encode(PremiumCustomerPrefs.getMobile(this).toString())+"&name="+Uri.encode(PremiumCustomerPrefs.getUserName(this).toString());
            Log.d("homeactivityget", "realurl: " + wurl);
            ApiRequest.create(this).setUrl(wurl).enqueue(new BaseCallback(this) {
                @Override
                protected void onError(int errorCode, String errorMessage) {
                    Log.d("homeactivityget", "responce_error: " + errorMessage.toString());
                    // On error, any progress dialog is hidden and the server's message appears in
                    // a long snackbar; the shown balance stays as it was.
                    dismissDialog();
                    showSnackbar(binding.getRoot(), errorMessage, BaseTransientBottomBar.LENGTH_LONG);
                }

                @Override
                protected void onSuccess(int errorCode, JSONObject jsonResponse) {
                    Log.d("homeactivityget", "responce_success: " + jsonResponse.toString());

                    try {
                        boolean error = jsonResponse.getBoolean("error");
                        String message = jsonResponse.getString("message");

                        if(!error) {
                            // The message field is itself a JSON document stored as a string, so
                            // it is parsed a second time to reach total_points.
                            JSONObject responce=new JSONObject(message);
                            String total_points=responce.getString("total_points");
                            // The value is discarded, but the call still requires an interval key;
                            // without it, JSONException skips the balance update.
                            responce.getString("interval");

                            if (total_points == null || total_points.isEmpty()) {
                                totalPoints =0;
                            } else {
                                // Example: "1500" parses to 1500 and shows as "01500". A
                                // non-numeric string throws NumberFormatException, which the
                                // generic catch below handles, leaving totalPoints and the display
                                // unchanged.
                                totalPoints = Long.parseLong(total_points);
                            }
                            showPoints(totalPoints);

                            // The fresh flag is cleared right after the sound starts, so only the
                            // first successful balance after the flag is set plays it.
                            if (PremiumCustomerPrefs.isUserFresh(HomeActivity.this)) {
                                playSound();
                                PremiumCustomerPrefs.setUserFresh(HomeActivity.this, false);
                            }

                        } else {
                            // When error is true, nothing on screen changes.
                            logDebug("homeactivityget", "else message ");
                        }

                    } catch (JSONException je) {
                        je.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or enqueuing the request land here; the snackbar's
            // retry action calls fetchPoints again.
            Log.d("homeactivityget", "exception: " + e.getMessage());
            showSnackbarWithAction(binding.getRoot(), e.getMessage(), BaseTransientBottomBar.LENGTH_LONG,
                    getString(R.string.retry),
                    new RetryCallback() {
                        @Override
                        public void onRetry() {
                            fetchPoints();
                        }
                    });
        }
    }


    /**
     * Each call releases the previous player, creates a new one and keeps it in mediaPlayer, which
     * onDestroy stops and releases.
     */
    public void playSound() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The raw resource is looked up by name at runtime rather than through a generated R.raw
        // constant.
        mediaPlayer = MediaPlayer.create(this, getResources()
                .getIdentifier("pointstunes", "raw", getPackageName()));
        mediaPlayer.start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding must be assigned first, because setupAds, setupUi and the request callbacks all
        // reach views through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home);

        // Grouping pattern used by showPoints for balances of five digits or more.
        numberFormat = new DecimalFormat("###,###,###");

        setupAds();
        // Runs on every create, so a pending update prompt reappears each time the activity is
        // created, until the installed version matches.
        checkUpdate();
        setupUi();
    }

    @Override
    protected void onDestroy() {

        // The last player created by playSound is stopped if it is still playing, then released.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the balance every time the screen comes back, for example after returning from
        // any screen opened by onClick.
        fetchPoints();
    }

    /**
     * Stays true for 2000 ms after the first back press; a second press within that window reaches
     * super.onBackPressed.
     */
    boolean exitPending = false;
    @Override
    public void onBackPressed() {
        if (exitPending)
            super.onBackPressed();
        else {
            exitPending = true;
            Toast.makeText(HomeActivity.this, "Please click BACK again to exit",
                    Toast.LENGTH_SHORT).show();
            // The delayed task also closes the drawer if it is open, then clears exitPending so
            // the next press starts the two-press sequence over.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (menuRevealed) {
                        hideMenuReveal(binding.drawerPopup.revealLayout);
                        menuRevealed = !menuRevealed;
                    }
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        // btn_play and the points area both open PlayEarnActivity; the drawer items below first
        // hide the reveal layout and flip menuRevealed.
        switch (v.getId()) {

            case R.id.btn_buy_from_store:
                StoreActivity.start(v.getContext());
                break;
            case R.id.btn_feedback:
                FeedbackActivity.startFeedbackActivity(v.getContext());
                break;
            case R.id.btn_payment_recieved:
                PaymentRecieved.start(v.getContext());
                break;
            case R.id.btn_play:
            case R.id.points_layout:
                PlayEarnActivity.start(v.getContext());
                break;
            case R.id.btn_request_payout:
                RequestPayout.start(v.getContext());
                break;
            case R.id.btn_view_your_purchases:
                ViewPurchasesActivity.start(v.getContext());
                break;
            case R.id.logout:
                hideMenuReveal(binding.drawerPopup.revealLayout);
                menuRevealed = !menuRevealed;

                // Stored preferences are cleared before SplashActivity starts with CLEAR_TOP, and
                // finish removes this screen so back cannot return to it.
                PremiumCustomerPrefs.clearAll(this);

                Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                applySlideTransition(HomeActivity.this);

                break;

            case R.id.info:
                hideMenuReveal(binding.drawerPopup.revealLayout);
                menuRevealed = !menuRevealed;

                showIntroduction();
                break;
            case R.id.faq:
                hideMenuReveal(binding.drawerPopup.revealLayout);
                menuRevealed = !menuRevealed;

                showFaq();
                break;
            case R.id.rate:
                hideMenuReveal(binding.drawerPopup.revealLayout);
                menuRevealed = !menuRevealed;

                Log.d("homeactivityget",  "uri: " + String.format(marketUrlFormat, getPackageName()));

                try {
                    // The market: scheme opens the store app; when no app handles it,
                    // ActivityNotFoundException falls back to the web store page for the same
                    // package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(marketUrlFormat, getPackageName()))));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                break;
            case R.id.share:
                hideMenuReveal(binding.drawerPopup.revealLayout);
                menuRevealed = !menuRevealed;

                try {
                    // Shares a fixed recommendation text and store link through the system
                    // chooser; any exception is swallowed, and nothing is shown.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Convert Rewards");
                    String sAux = "\nLet me recommend you this application\n"+"\n";
                    sAux += "https://play.google.com/store/apps/details?id=com.sysavio.convert_rewards"+" \n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch(Exception e) {
                }
                break;
        }
    }
}
