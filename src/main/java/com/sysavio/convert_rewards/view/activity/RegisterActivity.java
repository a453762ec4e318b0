/*
 * Runs the sign-up screen: it gathers name, email, mobile number, gender and a resident type
 * (Indian or International), then checks them in a fixed order and sends them to the backend.
 * Submission goes from onClick to validateAndSubmit, which copies the inputs into fields, and then
 * to registerDevice, which reads those fields. If no FCM id is stored yet, registerDevice hands
 * off to fetchGcmToken, whose callback calls registerDevice again once a token arrives. A
 * successful response saves the user details and opens HomeActivity. An error response, or a
 * thrown exception, keeps the user here with a toast or a retry dialog.
 */
package com.sysavio.convert_rewards.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.api.ApiRequest;
import com.sysavio.convert_rewards.api.BaseCallback;
import com.sysavio.convert_rewards.util.DialogBuilder;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.util.RegistrationIntentService;
import com.sysavio.convert_rewards.util.TokenCallback;
import com.sysavio.countrycodepicker.CountryCodePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Button requestSmsButton;
    private EditText mobileInput, nameInput, emailInput;
    private ProgressBar progressBar;
    /**
     * These are written by validateAndSubmit and read later by registerDevice. That read may
     * happen only after an asynchronous token fetch, so they always hold the last values that
     * passed validation.
     */
    String mobileNumber, userName, userEmail, fullPhoneNumber;
    private int timeoutSeconds = 15;
    private CountryCodePicker countryCodePicker;
    private SmsPagerAdapter pagerAdapter;
    private LinearLayout mobileLayout;
    int attempts = 0;
    /**
     * Holds 1 while the email field's trimmed text matches emailPattern and 0 otherwise. The text
     * watcher in onCreate keeps it current, and validateAndSubmit refuses to submit while it is 0.
     */
    int emailValid = 0;
    AppCompatCheckBox termsCheckBox;
    private AppCompatCheckBox indianCheckBox, internationalCheckBox;
    /**
     * Holds "Indian", "International" or "Not Specified", as set by the two checkbox listeners.
     * validateAndSubmit stops on "Not Specified" and uses the other two values to check the
     * country code.
     */
    String userType = "Not Specified";
    String emailPattern = Patterns.EMAIL_ADDRESS.pattern();
    /**
     * Set by the spinner listener. The placeholder row gives "Select", which validateAndSubmit
     * rejects.
     */
    String gender;
    final String skipLabel = "Skip";
    private static String logTag = "registeractivity_inside";

 private Dialog termsDialog;
    private ProgressDialog progressDialog;

    /**
     * Uppercases the first letter of the string and the first letter after each whitespace run,
     * and leaves every other character as it is. For example, "a 1b" becomes "A 1B", because the
     * '1' neither clears nor sets the flag, and "iPhone" becomes "IPhone". Null or empty input is
     * returned unchanged.
     */
    private static String toTitleCase(String givenString) {
        if (TextUtils.isEmpty(givenString)) {
            return givenString;
        }

        char[] arr = givenString.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }

    
    /**
     * The activity is started only when the context is an AppCompatActivity; for any other context
     * the call does nothing.
     */
    public static void start(Context context) {
        if (context instanceof AppCompatActivity) {
            Intent intent = new Intent(context,RegisterActivity.class);
            context.startActivity(intent);
            applySlideTransition(context);
        }
    }

    /**
     * The check is case-sensitive. For example, manufacturer "Google" with model "Pixel 3" does
     * not match, so the result is "Google Pixel 3", and only the manufacturer part is title-cased.
     * When the model already begins with the manufacturer, only the title-cased model is returned,
     * which avoids repeating the brand.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return toTitleCase(model);
        } else {
            return toTitleCase(manufacturer) + " " + model;
        }
    }

    String osVersion;
    private String deviceName;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        progressDialog = new ProgressDialog(this);
        setupTermsLink();
        termsCheckBox = (AppCompatCheckBox) findViewById(R.id.cb_terms);

        // Get Device serial ID
        String deviceSerialId = Build.SERIAL;
        // Get Device Android ID
        String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Get Device name
        deviceName = getDeviceModelName();
        //Get OS version
        osVersion = Build.VERSION.RELEASE;

        // Load unique device id
        deviceId = deviceSerialId + "-" + androidId;

        mobileInput = findViewById(R.id.inputMobile);
        nameInput = findViewById(R.id.inputName);
        emailInput = findViewById(R.id.inputEmail);

        countryCodePicker = findViewById(R.id.ccp);
        // Binding the picker to the mobile field lets getFullNumberWithPlus later join the chosen
        // dialling code to the typed number.
        countryCodePicker.attachNumberInput(mobileInput);
        countryCodePicker.setupNumberInput();
        Spinner gendersp = findViewById(R.id.spinner);
        String[] genders = {"Select Gender", "Male", "Female", "Other"};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_text, genders);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        gendersp.setAdapter(adapter);

        progressBar = findViewById(R.id.progressBar);

        mobileLayout = findViewById(R.id.layout_edit_mobile);

        requestSmsButton = findViewById(R.id.btn_request_sms);

        nameInput.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The field is checked again on every edit, and its text turns red while it does
                // not match. The length test means an empty field always counts as invalid.
                if (emailInput.getText().toString().trim().matches(emailPattern) && editable.length() > 0) {

                    emailInput.setTextColor(getResources().getColor(R.color.black));
                    emailValid = 1;
                } else {
                    emailInput.setTextColor(getResources().getColor(R.color.red_error));
                    emailValid = 0;
                }
            }
        });
        indianCheckBox = (AppCompatCheckBox) findViewById(R.id.cb_indian);
        internationalCheckBox = (AppCompatCheckBox) findViewById(R.id.cb_international);
        // The two boxes exclude each other. Checking one unchecks the other, and that fires the
        // other box's listener with false, which briefly sets userType to "Not Specified".
        indianCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {

                    internationalCheckBox.setChecked(false);
                }
                // This line runs after setChecked(false) has returned. The value from the box just
                // checked therefore overwrites the "Not Specified" written by the other box's
                // listener.
                userType = b ? "Indian" : "Not Specified";
            }
        });

        internationalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {

                    indianCheckBox.setChecked(false);
                }
                userType = b ? "International" : "Not Specified";
            }
        });
        requestSmsButton.setOnClickListener(this);

        mobileLayout.setVisibility(View.GONE);
        pagerAdapter = new SmsPagerAdapter();

        gendersp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The positions follow the genders array built above: 0 is the placeholder, and 1
                // to 3 map to the labels shown.
                if (pos == 0) {
                    gender = "Select";

                }else if (pos == 1){
                    gender = "Male";
                }
                else if (pos == 2) {
                    gender = "Female";
                }

                else if (pos == 3) {
                    gender = "Other";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // DO Nothing here
            }
        });
        // When a saved preference says an SMS is still expected, the mobile section hidden above
        // is shown again.
        if (PremiumCustomerPrefs.isWaitingForSms(this)) {
            mobileLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

 /**
  * Makes the terms text view open the terms dialog when tapped.
  */
 private void setupTermsLink() {
        TextView v = (TextView) findViewById(R.id.tv_terms);
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTermsDialog();
            }
        });
    }

    /**
     * Each tap builds a new full-screen dialog with a transparent background around faq_layout,
     * and starts loading the two banner ads inside it before showing it.
     */
    private void showTermsDialog() {
        //Show FAQs view
        termsDialog = new Dialog(RegisterActivity.this, R.style.DialogTheme);
        Window window = termsDialog.getWindow();
        // The no-title feature must be requested before setContentView; Android refuses window
        // features once content has been added.
        termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsDialog.setContentView(R.layout.faq_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.popup_window_animation);
        window.setGravity(Gravity.CENTER);
        termsDialog.setCancelable(true);

        AdView mAdView1 = (AdView) termsDialog.findViewById(R.id.admob_adview_popup);
        AdRequest mAdRequest1 = new AdRequest.Builder().build();
        mAdView1.loadAd(mAdRequest1);

        AdView mAdView2 = (AdView) termsDialog.findViewById(R.id.admob_adview_popup1);
        AdRequest mAdRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(mAdRequest2);
        termsDialog.show();
    }



    private void validateAndSubmit() {
        // The user type and its country code are checked first. For example, "Indian" with a "+44"
        // code stops here, and "International" with "+91" also stops, before any field is read.
        if (userType.equals("Not Specified")) {
            applySlideTransition(this);
            Toast.makeText(getApplicationContext(), "Please select are you a Indian or International", Toast.LENGTH_LONG).show();
            return;
        } else if (userType.equals("International")) {
            if (countryCodePicker.getSelectedCountryCodeWithPlus().equals("+91")) {
                Toast.makeText(getApplicationContext(),"Please select correct country code",Toast.LENGTH_LONG).show();
                return;
            }
        } else if (userType.equals("Indian")) {
            if (!countryCodePicker.getSelectedCountryCodeWithPlus().equals("+91")) {
                Toast.makeText(getApplicationContext(),"Please select correct country code",Toast.LENGTH_LONG).show();
                return;
            }
        }
        // With no connected network, an alert is shown and nothing is read or sent.
        if (!isNetworkAvailable()) {
            applySlideTransition(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppBaseThemeNew));
            builder.setMessage("No Internet Available").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            //Create the AlertDialog object
            builder.create();
            builder.show();
            return;
        }
        // The trimmed inputs are stored in fields, because registerDevice may run later from the
        // token callback and needs these values then.
        mobileNumber = mobileInput.getText().toString().trim();
        userName = nameInput.getText().toString().trim();
        userEmail = emailInput.getText().toString().trim();
        if (userName.length() == 0) {
            Toast.makeText(getApplicationContext(), "Please enter your name", Toast.LENGTH_SHORT).show();
            return;
        }
        if (userEmail.length() == 0) {
            Toast.makeText(getApplicationContext(), "Please enter your email address", Toast.LENGTH_SHORT).show();
            return;
        }
        if (emailValid == 0) {
            Toast.makeText(getApplicationContext(), "Please enter your correct email address", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mobileNumber.length() == 0) {
            Toast.makeText(getApplicationContext(), "Please enter your mobile number", Toast.LENGTH_SHORT).show();
            return;
        }
        // gender is set only by the spinner listener, and position 0 yields "Select", so the
        // placeholder is refused here.
        if ( gender.equals("Select")) {
            Toast.makeText(getApplicationContext(), "Please select your gender.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The picker joins the selected code and the number, for example "+91" and "9876543210"
        // into "+919876543210". The saved user details use this value.
        fullPhoneNumber = countryCodePicker.getFullNumberWithPlus();
        Log.d("registerservice", "number: "+fullPhoneNumber +" ,name "+osVersion);
      
        applySlideTransition(this);
        registerDevice();
    }

    /**
     * Sends the registration request once an FCM id is stored; until then it starts a token fetch,
     * and that fetch's callback re-enters this method. Each pass reads the stored id again, so
     * when the id is still empty another fetch begins. The request reads the fields that
     * validateAndSubmit filled.
     */
    private void registerDevice() {
        String gcmToken;

        // Without a token the request is not sent. The method returns here and runs again from
        // fetchGcmToken's success callback.
        if (TextUtils.isEmpty(PremiumCustomerPrefs.getUserFcmId(this))) {
            fetchGcmToken();
            return;
        }
        gcmToken = PremiumCustomerPrefs.getUserFcmId(this);
        // Every value is passed through Uri.encode before it goes into the query string. This
        // stops spaces, '+' in phone codes and '@' in emails from breaking the parameters.
        String url = "http://app-backend.example/Google_rewards/new_data/RegisterDevice_new3.php" +"?"+
                "fcm_id=" + Uri.encode(gcmToken)+
                "&phone_no_code="+ Uri.encode(countryCodePicker.getFullNumberWithPlus())+
                "&phone_no=" + Uri.encode(mobileNumber)+
                "&phone_OS=" + Uri.encode(osVersion) +
                "&country_code=" + Uri.encode(countryCodePicker.getSelectedCountryCodeWithPlus())+
                "&name=" + Uri.encode(userName)+
                "&email=" + Uri.encode(userEmail)+
                "&device_name=" + Uri.encode(deviceName)+
                "&gender=" + Uri.encode(gender)+
                "&country="+ Uri.encode(countryCodePicker.getSelectedCountryName())+
                "&imei_id=" + Uri.encode(PremiumCustomerPrefs.getUserDeviceId(this));

        Log.d(logTag, url);
        try {
            ApiRequest.create(RegisterActivity.this).setUrl(url)
                    .enqueue(new BaseCallback(this, getDefaultDialog()) {
                        @Override
                        protected void onSuccess(int statusCode, JSONObject response) {
                            Log.d(logTag, "responce_success: " + response.toString());
                            try {
                                boolean error = response.getBoolean("error");
                                String message = response.getString("message");
                                // When error is false, the message text chooses the path. A new
                                // registration and a returning device both save the details, but
                                // with different final flags, and only a returning user sees the
                                // welcome toast.
                                if (!error) {
                                    if (message.equals("Device registered successfully")) { 
                                        PremiumCustomerPrefs.saveUserDetails(RegisterActivity.this,
                                                fullPhoneNumber + "", userName, "1", userEmail, userType, true);
                                    } else if (message.equals("Device already registered")) { 
                                        PremiumCustomerPrefs.saveUserDetails(RegisterActivity.this,
                                                fullPhoneNumber + "", userName, "1", userEmail, userType, false);
                                        Toast.makeText(getApplicationContext(), "Welcome back " + userName, Toast.LENGTH_LONG).show();
                                    } 
                                    // Any non-error response opens the home screen and closes this
                                    // one, even one whose message matches neither known text, in
                                    // which case no details are saved.
                                    HomeActivity.launch(RegisterActivity.this);
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error: " + message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {

                            }
                            // This runs after the JSON parsing whether or not it succeeded,
                            // because a JSONException is caught silently above, so the loading
                            // dialog is always dismissed on success.
                            dismissDialog();

                        }


                        @Override
                        protected void onError(int errorCode, String errorMessage) {
                            Log.d(logTag, "responce_error: " + errorMessage.toString());
                            dismissDialog();
                        }
                    });
        } catch (Exception e) {
            // This branch handles only exceptions thrown while the request is being built or
            // queued. The Retry button calls registerDevice again with the same stored fields.
            Log.d(logTag, "exception: " + e.getMessage());
            dismissDialog();
            new DialogBuilder(this)
                    .setMessage(e.getMessage())
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            registerDevice();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
    /**
     * Shown when the token fetch fails. Retry starts a new token fetch, and a success there leads
     * back into registerDevice.
     */
    private void showRetryDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        dialog.setMessage("We are not able to register your mobile in slow network. Please retry.");
        dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                fetchGcmToken();
            }
        });
        dialog.show();
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when the
     * connectivity service or its network list is null, or when no network is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

            }

        }
        return false;
    }

    /**
     * Builds a callback that turns a received token into a new registerDevice call and a failure
     * into the retry dialog, then starts RegistrationIntentService.
     */
    public void fetchGcmToken() {
        TokenCallback tokenCallback = new TokenCallback() {
            @Override
            public void onTokenReceived(String token) {
                Log.d("TAG", "GCM TOKEN :" + token);
                // Both callbacks go through runOnUiThread, so the network request and the dialogs
                // are started on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        registerDevice();
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRetryDialog();
                    }
                });

            }
        };
        RegistrationIntentService service = new RegistrationIntentService(tokenCallback);
       
        startService(new Intent(this, service.getClass()));
    }


    /**
     * Only the request button is handled; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.btn_request_sms:
                validateAndSubmit();
                break;
        }
    }

    /**
     * Reports two pages. Position 0 returns the layout_sms view found in the activity's own
     * layout. isViewFromObject compares by identity, because instantiateItem returns the view
     * itself as the key.
     */
    class SmsPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            int pageId = 0;
            switch (position) {
                case 0:
                    pageId = R.id.layout_sms;
                    break;
            }
            return findViewById(pageId);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
