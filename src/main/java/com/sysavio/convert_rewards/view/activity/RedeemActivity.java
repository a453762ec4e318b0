/*
 * Shows the user's reward-point balance and lets them ask for a payout of those points, with ads
 * from the Google Mobile Ads SDK around the flow. onCreate starts the ads and fetches the balance
 * from the server into totalPoints, which updateTotalPoints renders as a formatted total, a
 * progress bar and a percentage. The redeem button opens either a warning popup (under 5000
 * points) or the payout popup. In the payout popup, a spinner, two text watchers and a click
 * handler share the fields paymentMethod, emailValid and pointsInvalid. The click handler stores
 * the payout details in PremiumCustomerPrefs, and requestPayout then reads them back and posts the
 * request. A successful payout triggers an ad, falling back from rewarded to interstitial.
 */
package com.sysavio.convert_rewards.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.util.RetryCallback;
import com.sysavio.convert_rewards.util.TimeFormatter;
import com.sysavio.countrycodepicker.CountryCodePicker;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemActivity extends BaseActivity implements RewardedVideoAdListener {

    /**
     * Snackbar anchor for every error and retry message; assigned in setupViews, so it is null
     * until that runs.
     */
    private CoordinatorLayout coordinatorLayout;
    TextView percentText;
    TextView totalPointsText;
    ProgressBar pointsProgress;
    Button redeemButton;
    /**
     * Groups the point total with thousands separators; created in setupViews and used only by
     * updateTotalPoints.
     */
    private NumberFormat pointsFormat;
    /**
     * Holds whichever popup was built last, the warning or the payout dialog; their click handlers
     * read this field rather than a local, so they act on the most recent dialog.
     */
    private Dialog popupDialog;
    /**
     * Replaced by a new instance on every setupInterstitialAd call, including after each close, so
     * showInterstitialAd always checks the latest one.
     */
    InterstitialAd interstitialAd;

    /**
     * Spinner labels for the payout popup, rebuilt on each showPayoutDialog call; index 0 is the
     * prompt entry that keeps paymentMethod at 0.
     */
    private String[] paymentOptions;
    // 0 = none, 1 = PayTm, 2 = PhonePe, 3 = Google Tez, 4 = UPI, 5 = Payoneer, 6 = PayPal
    private int paymentMethod=0;

    /**
     * Latest balance from the server, written by both the balance fetch and a successful payout;
     * it gates the redeem button and bounds the points the user may request.
     */
    long totalPoints;
    /**
     * Shared SDK instance bound to this activity; it must be destroyed in onDestroy.
     */
    RewardedVideoAd rewardedAd;

    int spareCounter = 0;
    /**
     * 1 only while the email field matches emailPattern; the click handler blocks the email payout
     * options while it is 0.
     */
    int emailValid = 0;
    /**
     * 1 marks the points field as rejected by its watcher; it starts at 0 and changes only when
     * the user edits that field.
     */
    int pointsInvalid = 0;

    /**
     * Regex text of the platform's email matcher, used with String.matches, so the whole trimmed
     * input must match.
     */
    String emailPattern = Patterns.EMAIL_ADDRESS.pattern();

    /**
     * Starts ad loading before the balance fetch. setupViews runs right after loadTotalPoints in
     * this same call, and the response handler relies on the fields it assigns when it calls
     * updateTotalPoints.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redeempoints);
        initRewardedAd();
        loadBannerAd();
        setupInterstitialAd();
        loadTotalPoints();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Releases the rewarded-ad instance bound to this activity before the base teardown.
        rewardedAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Posts the payout request. The method, detail and phone values come from preferences, so the
     * click handler must save them before calling this. reduestedPoints is passed through as
     * entered. Every outcome closes both the loading dialog and the given popup. A synchronous
     * failure offers a retry with the same dialog and points.
     */
    private void requestPayout(final Dialog dialog,String reduestedPoints) {
        HashMap<String, String> params = new HashMap<>();
        // Read back from preferences at call time, so the values reflect the latest
        // savePlayPurchase call.
        params.put("phone_number", PremiumCustomerPrefs.getMobile(RedeemActivity.this));
        params.put("payment_method", PremiumCustomerPrefs.getPurchaseMethodPlay(RedeemActivity.this));
        params.put("payment_method_type", PremiumCustomerPrefs.getPurchaseTypePlay(RedeemActivity.this));
        params.put("request_payout_date", TimeFormatter.getCurrentTimestamp());
        params.put("request_points", reduestedPoints);

        Log.e("redeemactivity_get","Posting params: " + params.toString());

        try {
            // The BaseCallback gets the default loading dialog, which each branch below closes
            // with dismissDialog.
            ApiRequest.create(this)
                    .setUrl("redeem_points.php")
                    .setParams(params)
                    .enqueue(new BaseCallback(this, getDefaultDialog()) {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject data) {
                            Log.d("redeemactivity_get", "responce_success: "+data.toString());
                            try {
                                // A true error flag is only logged; the popup still closes with no
                                // message to the user.
                                boolean error = data.getBoolean("error");
                                // On success the "message" field holds a JSON object encoded as a
                                // string, which is parsed again below to read status and
                                // total_points.
                                String jesonDta=data.getString("message");
                                if(!error) {
                                    // The ad is shown before the nested message is parsed, so it
                                    // appears even if the parsing below fails.
                                    showRewardedAd();
                                    JSONObject m_jArry = new JSONObject(jesonDta);
                                    String status =m_jArry.getString("status");
                                    Toast.makeText(getApplicationContext(),
                                            "Status: " + status, Toast.LENGTH_LONG).show();
                                    // The server's new balance replaces the local one, so the next
                                    // redeem check and popup prefill use the post-payout total.
                                    totalPoints = Long.parseLong(m_jArry.getString("total_points"));
                                    updateTotalPoints(totalPoints);

                                } else{
                                    logDebug("redeemactivity_get","else message ");
                                }
                            } catch (JSONException | NumberFormatException e) {
                                // A malformed reply or a non-numeric total_points lands here; both
                                // dialogs are still dismissed below.
                                showSnackbar(coordinatorLayout, getString(R.string.something_went_wrong), BaseTransientBottomBar.LENGTH_LONG);
                            }
                            dismissDialog();
                            dialog.dismiss();
                        }
                        // Network or server failure: both dialogs close and the server's message
                        // is shown in a snackbar.
                        @Override
                        protected void onError(int statusCode, String message) {
                            Log.d("redeemactivity_get", "responce_error: "+message.toString());
                            dismissDialog();
                            dialog.dismiss();
                            showSnackbar(coordinatorLayout, message, BaseTransientBottomBar.LENGTH_LONG);
                        }
                    });
        } catch (final Exception ex) {
            Log.d("redeemactivity_get","exception: "+ex.getMessage());
            dismissDialog();
            dialog.dismiss();
            // The retry action calls requestPayout again with the same popup reference and points
            // string; it is only offered when building or enqueuing the request throws.
            showSnackbarWithAction(coordinatorLayout, ex.getMessage(), BaseTransientBottomBar.LENGTH_LONG, getString(R.string.retry), new RetryCallback() {
                @Override
                public void onRetry() {
                    requestPayout(dialog,reduestedPoints);
                }
            });
        }
    }

    /**
     * Launches this screen only from an AppCompatActivity context; for any other context nothing
     * happens.
     */
    public static void start(Context context) {
        if (context instanceof AppCompatActivity) {
            context.startActivity(new Intent(context, RedeemActivity.class));
            applySlideTransition(context);
        }
    }

    /**
     * Builds a full-screen, transparent, cancelable popup that shows msg, with a banner ad. Its
     * single button is relabelled to cancel and only dismisses the popup.
     */
    private void showRedeemWarning(String msg){

        popupDialog = new Dialog(RedeemActivity.this,R.style.DialogTheme);
        Window dialogWindow = popupDialog.getWindow();
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.daily_layout);
        // Layout is set after the content view so the window fills the screen; the transparent
        // background lets the layout's own shape show.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogWindow.setWindowAnimations(R.style.popup_window_animation);
        dialogWindow.setGravity(Gravity.CENTER);
        popupDialog.setCancelable(true);

        TextView points = (TextView) popupDialog.findViewById(R.id.points);
        TextView title = (TextView) popupDialog.findViewById(R.id.title);
        Button redeem = (Button) popupDialog.findViewById(R.id.btn_reedem);
        title.setText("REDEEM WARNING");

        AdView adView = (AdView) popupDialog.findViewById(R.id.admob_adview_popup);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        points.setText(msg);
        redeem.setText("CANCEL");

        redeem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dismisses via the popupDialog field, which is this popup unless another dialog
                // has been built since.
                popupDialog.dismiss();
            }
        });

        popupDialog.show();

    }

    /**
     * Builds a fresh interstitial and starts its load. Called at startup, after each close, and
     * when a show is asked for before an ad has loaded.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_spin));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new InterstitialListener());
    }

    /**
     * Only logs load events, except that closing triggers a reload so one ad is ready for the next
     * showInterstitialAd call.
     */
    private class InterstitialListener extends AdListener {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i("redeemactivity_get", "Intrestial: onintrsstialAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.i("redeemactivity_get", "Intrestial: onintrestialAdFailedToLoad: " + errorCode);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.i("redeemactivity_get", "Intrestial: onintrestialAdClosed");
            // Load the next interstitial once this one is closed
            setupInterstitialAd();
        }
    }

    /**
     * Binds the shared rewarded-ad instance to this activity as its listener, then starts the
     * first load.
     */
    private void initRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        requestRewardAd();
    }

    /**
     * Loads the banner in the main layout; it needs setContentView to have run, which onCreate
     * does first.
     */
    private void loadBannerAd() {
        AdView adView = (AdView) findViewById(R.id.admob_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Builds the payout popup: the spinner picks the method and shows the matching input field,
     * watchers validate email and points as they change, and the request button checks everything
     * in order before calling requestPayout. Each call creates a new dialog and new listeners, but
     * they share the activity fields paymentMethod, emailValid and pointsInvalid.
     */
    private void showPayoutDialog(){
        popupDialog = new Dialog(RedeemActivity.this,R.style.DialogTheme);
        Window dialogWindow = popupDialog.getWindow();
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.request_payout_play_popup);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogWindow.setWindowAnimations(R.style.popup_window_animation);
        dialogWindow.setGravity(Gravity.CENTER);
        popupDialog.setCancelable(true);

        AdView adView = (AdView) popupDialog.findViewById(R.id.admob_adview_popup);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        Spinner spinner = (Spinner) popupDialog.findViewById(R.id.spinner);
        // The options list depends on the stored region value; exactly "Indian" gives the
        // mobile-number options, and any other value gives the two email options.
        if(PremiumCustomerPrefs.getIndianInternational(RedeemActivity.this).equals("Indian")) {
            paymentOptions = new String[]{"Select Payment Option", "PayTm (Preferred)",
                    "PhonePe", "Google Tez"};
        }else {
            paymentOptions = new String[]{"Select Payment Option", "Payoneer", "PayPal"};
        }

        // spinner_text styles the closed spinner and simple_spinner_dropdown styles the open list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(RedeemActivity.this,
                R.layout.spinner_text,paymentOptions);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(adapter);

        // Final locals so the spinner listener can toggle the layouts by selection.
        final LinearLayout emailLayout=(LinearLayout) popupDialog.findViewById(R.id.email_layout);
        final LinearLayout mobileLayout=(LinearLayout) popupDialog.findViewById(R.id.phone_layout);
        final LinearLayout upiLayout=(LinearLayout) popupDialog.findViewById(R.id.upi_layout);



        final EditText emailEdit=(EditText)popupDialog.findViewById(R.id.inputEmail);
        final EditText mobileEdit=(EditText)popupDialog.findViewById(R.id.inputMobile);
        final EditText upiEdit=(EditText)popupDialog.findViewById(R.id.inputUPI);
        final EditText pointsEdit=(EditText)popupDialog.findViewById(R.id.inputPoints);


        // Despite being a TextView, it acts as the submit button for the whole popup.
        TextView requestPayout=(TextView)popupDialog.findViewById(R.id.btn_request_sms);

        // Prefill with the total rounded down to a multiple of 5000
        long thresshold= totalPoints%5000;
        // Example: 12,340 points gives a remainder of 2,340, so the field starts at 10,000; below
        // 5,000 the field stays empty. Because this text is set before the watcher is attached, it
        // does not update pointsInvalid.
        if(totalPoints>=5000){
            if(thresshold==0){
                pointsEdit.setText(""+totalPoints);
            }else{
                pointsEdit.setText(""+(totalPoints-thresshold));
            }
        }

        // Re-checks the points after each edit and stores the result in pointsInvalid; red text
        // marks a rejected value.
        pointsEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Empty text and a lone "0" are rejected without parsing, and keep whatever text
                // colour they had.
                if(!s.toString().isEmpty()&&!s.toString().equals("0")) {
                    if(s.length()>0){
                        long pointsEnterd=Long.parseLong(s.toString());
                        // Accepts only whole multiples of 5,000 from 5,000 up to the balance. With
                        // a balance of 12,340: 10,000 passes, 7,500 fails on the multiple, and
                        // 15,000 fails on the balance.
                        if((pointsEnterd<=totalPoints)&&(pointsEnterd%5000==0)&&(pointsEnterd>=5000)){
                            pointsInvalid=0;
                            pointsEdit.setTextColor(getResources().getColor(R.color.black));
                        }else {
                            pointsInvalid=1;
                            pointsEdit.setTextColor(getResources().getColor(R.color.red_error));
                        }
                    }
                }else{
                    // Rejected here, but the colour is left unchanged.
                    pointsInvalid=1;
                }
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Validates the trimmed email on every edit and keeps emailValid and the text colour in
        // step.
        emailEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The length check uses the untrimmed text, but an all-space entry still fails the
                // pattern, since the trimmed text is empty.
                if(emailEdit.getText().toString().trim().matches(emailPattern) && s.length() > 0) {
                    emailEdit.setTextColor(getResources().getColor(R.color.black));
                    emailValid =1;
                }else{
                    emailEdit.setTextColor(getResources().getColor(R.color.red_error));
                    emailValid =0;
                }
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Supplies the dialling code that is prefixed to the mobile number in the click handler.
        CountryCodePicker ccp = (CountryCodePicker) popupDialog.findViewById(R.id.ccp);

        // Maps the spinner position to a paymentMethod code and shows either the mobile or the
        // email field. The region is read again here, so it must match the value used to build
        // paymentOptions.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // Positions 1 to 3 map directly to codes 1 to 3, and all of them use the mobile
                // field.
                if(PremiumCustomerPrefs.getIndianInternational(RedeemActivity.this).equals("Indian")) {
                    if (position == 0) {
                        paymentMethod = 0;
                        emailLayout.setVisibility(View.GONE);
                        mobileLayout.setVisibility(View.GONE);

                    } else if (position == 1) {
                        paymentMethod = 1;
                        emailLayout.setVisibility(View.GONE);
                        mobileLayout.setVisibility(View.VISIBLE);

                    } else if (position == 2) {
                        paymentMethod = 2;
                        emailLayout.setVisibility(View.GONE);
                        mobileLayout.setVisibility(View.VISIBLE);
                    } else if (position == 3) {
                        paymentMethod = 3;
                        emailLayout.setVisibility(View.GONE);
                        mobileLayout.setVisibility(View.VISIBLE);
                    } else if (position == 4) {
                        paymentMethod = 4;
                        emailLayout.setVisibility(View.GONE);
                        mobileLayout.setVisibility(View.GONE);
                        upiLayout.setVisibility(View.VISIBLE);
                    }

                }else{

                    // International positions 1 and 2 map to codes 5 and 6, both using the email
                    // field.
                    if (position == 0) {
                        paymentMethod = 0;
                        emailLayout.setVisibility(View.GONE);
                        mobileLayout.setVisibility(View.GONE);

                    } else if (position == 1) {
                        paymentMethod = 5;
                        emailLayout.setVisibility(View.VISIBLE);
                        mobileLayout.setVisibility(View.GONE);

                    } else if (position == 2) {
                        paymentMethod = 6;
                        emailLayout.setVisibility(View.VISIBLE);
                        mobileLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checks run in order: a method is chosen, its detail field is filled (and the email is
        // valid for email methods), the details are saved to preferences, and then the points are
        // checked. Details are saved even if the points check later fails. Each failure shows a
        // toast and returns with the popup still open.
        requestPayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Code 0 is set by the prompt entry at position 0.
                if(paymentMethod==0){
                    Toast.makeText(RedeemActivity.this, "Please select payment option", Toast.LENGTH_SHORT).show();
                }else {

                    String phoneData;
                    if(paymentMethod==1){
                        if(mobileEdit.length()==0){
                            Toast.makeText(RedeemActivity.this, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            // Stored as the plus-prefixed dialling code, a hyphen, then the
                            // digits, e.g. "+44" and "7000" give "+44-7000".
                            phoneData = ccp.getSelectedCountryCodeWithPlus() + "-" + mobileEdit.getText().toString();
                            PremiumCustomerPrefs.savePlayPurchase(RedeemActivity.this, "PayTm",phoneData);
                        }
                    }else if(paymentMethod==2){
                        if(mobileEdit.length()==0){
                            Toast.makeText(RedeemActivity.this, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            phoneData = ccp.getSelectedCountryCodeWithPlus()+"-"+mobileEdit.getText().toString();
                            PremiumCustomerPrefs.savePlayPurchase(RedeemActivity.this, "PhonePe",phoneData);
                        }
                    }else if(paymentMethod==3){
                        if(mobileEdit.length()==0){
                            Toast.makeText(RedeemActivity.this, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            phoneData = ccp.getSelectedCountryCodeWithPlus()+"-"+mobileEdit.getText().toString();
                            PremiumCustomerPrefs.savePlayPurchase(RedeemActivity.this, "Google Tez",phoneData);
                        }

                    }else if(paymentMethod==4){
                        if(upiEdit.length()==0){
                            Toast.makeText(RedeemActivity.this, "Please enter your UPI ID number", Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            // This branch stores its value with savePurchase instead of
                            // savePlayPurchase.
                            PremiumCustomerPrefs.savePurchase(RedeemActivity.this, "UPI",upiEdit.getText().toString());
                        }
                    }else if(paymentMethod==5){
                        if(emailEdit.length()==0){
                            Toast.makeText(RedeemActivity.this, "Please enter your email address", Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            // emailValid comes from the email watcher, so text that was never
                            // edited after opening counts as invalid.
                            if(emailValid==0){
                                Toast.makeText(getApplicationContext(),
                                        "Please enter your correct email address", Toast.LENGTH_SHORT).show();
                                return;
                            } else {

                                PremiumCustomerPrefs.savePlayPurchase(RedeemActivity.this, "Payoneer",emailEdit.getText().toString());
                            }
                        }
                    } else if(paymentMethod==6){
                        if(emailEdit.length()==0){
                            Toast.makeText(RedeemActivity.this, "Please enter your email address", Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            if(emailValid==0){
                                Toast.makeText(getApplicationContext(),
                                        "Please enter your correct email address", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                PremiumCustomerPrefs.savePlayPurchase(RedeemActivity.this, "PayPal",emailEdit.getText().toString());
                            }
                        }
                    }

                    // An empty field is caught here before the pointsInvalid check.
                    if(pointsEdit.getText().toString().isEmpty()){
                        Toast.makeText(getApplicationContext(),
                                "Please enter points which you want to redeem.", Toast.LENGTH_SHORT).show();
                        return;
                    } else{
                        // The flag reflects the last edit only; a prefilled value the user never
                        // touched passes if the flag is 0.
                        if(pointsInvalid==1){
                            Toast.makeText(getApplicationContext(),
                                    "Please enter points in multiple of 5000 and less than ."+totalPoints+" points", Toast.LENGTH_SHORT).show();
                            return;

                        }
                        else {
                            // Passes the popupDialog field, the payout popup at this point, so
                            // requestPayout can close it on any outcome.
                            requestPayout(popupDialog,pointsEdit.getText().toString());
                        }
                    }
                }
            }
        });
        // The popup is shown only after all listeners are attached.
        popupDialog.show();
    }

    /**
     * Fetches the current balance for the stored mobile number and renders it. A synchronous
     * failure offers a retry that repeats the whole fetch.
     */
    private void loadTotalPoints() {
        try {
            // The phone number is percent-encoded so characters such as "+" survive as a query
            // value.
            String realUrl ="redeem_get.php?phone_number=" +
                    Uri.encode(PremiumCustomerPrefs.getMobile(this).toString());
            Log.d("redeemactivity_get","realurl: "+realUrl);
            ApiRequest.create(this)
                    .setUrl(realUrl)
                    .enqueue(new BaseCallback(this, getDefaultDialog()) {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject data) {
                            Log.d("redeemactivity_get", "responce_success: "+data.toString());
                            try {
                                boolean error = data.getBoolean("error");
                                if(!error) {
                                    // A non-numeric total_points throws NumberFormatException,
                                    // which is caught below and shown as a generic error.
                                    totalPoints = Long.parseLong(data.getString("total_points"));
                                    updateTotalPoints(totalPoints);
                                } else{
                                    logDebug("redeemactivity_get","else message ");
                                }
                            } catch (JSONException | NumberFormatException e) {
                                showSnackbar(coordinatorLayout, getString(R.string.something_went_wrong), BaseTransientBottomBar.LENGTH_LONG);
                            }
                            // Runs for both the flag-true and the exception paths, so the loading
                            // dialog always closes after a response.
                            dismissDialog();
                        }
                        @Override
                        protected void onError(int statusCode, String message) {
                            Log.d("redeemactivity_get", "responce_error: "+message.toString());
                            dismissDialog();
                            showSnackbar(coordinatorLayout, message, BaseTransientBottomBar.LENGTH_LONG);
                        }
                    });
        } catch (final Exception ex) {
            Log.d("redeemactivity_get","exception: "+ex.getMessage());
            dismissDialog();
            // The retry action calls loadTotalPoints again with no limit on attempts.
            showSnackbarWithAction(coordinatorLayout, ex.getMessage(), BaseTransientBottomBar.LENGTH_LONG, getString(R.string.retry), new RetryCallback() {
                @Override
                public void onRetry() {
                    loadTotalPoints();
                }
            });
        }
    }

    /**
     * Requests a new rewarded ad under the redeem unit; called at start and after each close, so
     * one is usually loading or ready.
     */
    private void requestRewardAd() {
        rewardedAd.loadAd(getResources().getString(R.string.reward_ad_unit_redeem),
                new AdRequest.Builder().build());
    }

    /**
     * Only logs the reward; no points are added here.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i("redeemactivity_get", "Rewarded:  onRewarded! currency: " +
                rewardItem.getType() + "  amount: " + rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i("redeemactivity_get", "Rewarded: onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i("redeemactivity_get", "Rewarded: onRewardedVideoStarted");
    }

    /**
     * Reloads after each close so the next successful payout has an ad ready.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        Log.i("redeemactivity_get", "Rewarded: onRewardedVideoAdClosed");
        requestRewardAd();
    }

    /**
     * Every failed rewarded load shows the interstitial if one is ready, otherwise it starts an
     * interstitial load; this includes the first load in onCreate.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.i("redeemactivity_get", "Rewarded: onRewardedVideoAdFailedToLoad: " + errorCode);
        showInterstitialAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i("redeemactivity_get", "Rewarded: onRewardedVideoAdLeftApplication ");
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Shows the interstitial if ready; otherwise only starts a new load, so nothing appears for
     * this call.
     */
    public void showInterstitialAd(){

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else setupInterstitialAd();
    }


    /**
     * Prefers the rewarded ad and falls back to the interstitial when it is not loaded. A
     * NullPointerException from the ad calls is logged and swallowed, so the payout flow that
     * calls this is not interrupted.
     */
    public void showRewardedAd(){

        try {
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                rewardedAd.show();
            } else showInterstitialAd();
        }catch (NullPointerException e){
            e.printStackTrace();
            Log.d("redeemactivity_get", "exception ads: "+e.getMessage());
        }
    }

    /**
     * Shows the balance and its progress toward the 5,000-point payout minimum. Dividing by 50
     * makes 5,000 points equal 100, e.g. 3,250 points give 65 and "65 %".
     */
    public void updateTotalPoints(long points) {
        totalPointsText.setText("" + pointsFormat.format(points));
        Log.d("redeemactivity_get","total "+points);
        // Integer division truncates, so 4,999 points give 99; the cast is to int before the
        // comparison below.
        int total_poi= (int) (points/50);
        Log.d("redeemactivity_get","total_poi "+total_poi);
        pointsProgress.setProgress(total_poi);

        String per;
        // Above 5,000 points the text is capped at "100 %", but setProgress still receives the
        // uncapped value.
        if(total_poi > 100){
            per =getResources().getString(R.string.payment_threshold,"100 %");
        }else {
            per = getResources().getString(R.string.payment_threshold, total_poi + " %");
        }

        percentText.setText(per);
    }

    /**
     * Finds the main views and wires the redeem button; it must run before any balance response
     * calls updateTotalPoints, which uses these fields.
     */
    public void setupViews() {
        // Pattern groups digits in threes, e.g. 1234567 becomes "1,234,567" in the default locale.
        pointsFormat = new DecimalFormat("###,###,###");
        setupToolbar((Toolbar) findViewById(R.id.toolbar), true, getString(R.string.reedem), (TextView) findViewById(R.id.tv_toolbar_title));
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        totalPointsText = (TextView) findViewById(R.id.total_points);
        pointsProgress = (ProgressBar) findViewById(R.id.points_progress);
        percentText = (TextView) findViewById(R.id.per);
        redeemButton = (Button) findViewById(R.id.btn_redeem_points);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the last fetched balance; until the fetch returns it is 0, so a click then
                // shows the warning popup.
                if(totalPoints>=5000){
                    showPayoutDialog();
                } else{
                    showRedeemWarning("You are not eligible to redeem points, play more to get points");
                }
            }
        });
    }
}
