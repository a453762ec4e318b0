/*
 * Launch screen that decides where the user goes next. onCreate fires a non-blocking update check,
 * then registerDevice stores the version, device id and FCM token, starts
 * RegistrationIntentService and observes SplashVM. When that state reports true, the activity
 * either waits for a token through startRegistration or goes straight on via navigateNext.
 * navigateNext opens RegisterActivity or HomeActivity depending on the saved login status and
 * finishes this screen.
 */
package com.sysavio.convert_rewards.view.activity;

import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.api.ApiRequest;
import com.sysavio.convert_rewards.api.BaseCallback;
import com.sysavio.convert_rewards.util.Constants;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.util.RegistrationIntentService;
import com.sysavio.convert_rewards.util.TokenCallback;
import com.sysavio.convert_rewards.viewmodel.SplashVM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private String deviceId, fcmToken, startStatus;

    /**
     * Ignores null and false. On true, a missing stored FCM id means a token must still be
     * obtained; otherwise the user moves on at once.
     */
    private Observer<Boolean> registrationObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isRegistered) {
            if (isRegistered != null && isRegistered) {
                if (TextUtils.isEmpty(PremiumCustomerPrefs.getUserFcmId(SplashActivity.this)))
                    startRegistration();
                else
                    navigateNext();
            }
        }
    };

    private void saveDeviceInfo(String deviceId, String fcmToken) {
        PremiumCustomerPrefs.saveDeviceIds(this, deviceId, fcmToken);
    }

    /**
     * startStatus is read here in onCreate; LiveData delivers to an observer only once its owner
     * is started, so navigateNext sees it already assigned.
     */
    private void registerDevice() {
        SplashVM splashVM = ViewModelProviders.of(this).get(SplashVM.class);
        // Adding the view model as a lifecycle observer lets it react to this activity's lifecycle
        // events.
        getLifecycle().addObserver(splashVM);
        splashVM.getSplashState().observe(this, registrationObserver);
        int existing_version_code = PremiumCustomerPrefs.getSavedInt(this, Constants.VERSION_KEY);
        int version_code = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent registrationIntent = new Intent(this, RegistrationIntentService.class);
        startService(registrationIntent);
        // Saves the version code only when it grew; if the package lookup fails, version_code
        // stays 0 and nothing is saved.
        if (existing_version_code < version_code) {
            PremiumCustomerPrefs.saveInt(this, Constants.VERSION_KEY, version_code);
        }
        deviceId = Build.SERIAL + "-" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        startStatus = PremiumCustomerPrefs.getLoggedIn(this);
        // getToken can return null before a token exists; the value is saved as is, and the log
        // records only whether it was present.
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("splashscreendriver", "token " + (fcmToken != null ? "received" : "missing"));
        Log.d("splashscreendriver", "startus " + startStatus);

        saveDeviceInfo(deviceId, fcmToken);
    }

    /**
     * A null or empty login status goes to registration and anything else goes to home; finish
     * removes the splash from the back stack.
     */
    private void navigateNext() {
        if (startStatus == null || startStatus.equals(""))
            RegisterActivity.start(this);
        else HomeActivity.launch(this);
        finish();
    }

    /**
     * The only button reruns startRegistration, which shows a new progress dialog and waits for a
     * token again.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setMessage("We are not able to register your mobile in slow network. Please retry.");
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startRegistration();
            }
        });
        builder.show();
    }

    /**
     * Sends the phone number to Update_new.php and stores the reply's message as the update tag.
     * Every failure is only logged, so navigation never waits on or depends on this request.
     */
    private void checkUpdate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone_number", PremiumCustomerPrefs.getMobile(this));

        Log.e("splashscreendriver", "Posting params: " + params.toString());
        try {
            ApiRequest.create(this)
                    .setUrl("Update_new.php")
                    .setParams(params)
                    .enqueue(new BaseCallback(this, null) {
                        @Override
                        protected void onError(int responseCode, String message) {
                            Log.d("splashscreendriver", "responce_error: " + message.toString());
                        }

                        @Override
                        protected void onSuccess(int responseCode, JSONObject response) {
                            Log.d("splashscreendriver", "responce_success: " + response.toString());
                            try {
                                boolean error = response.getBoolean("error");
                                String message = response.getString("message");
                                if (!error) {
                                    PremiumCustomerPrefs.setUpdateTag(SplashActivity.this, message);
                                } else
                                    logDebug("splashscreendriver", "else message " + message);
                            } catch (JSONException e) {
                                logDebug("splashscreendriver", "jsonexception  " + e.getMessage());
                            }

                        }
                    });
        } catch (Exception e) {
            Log.d("splashscreendriver", "exception: " + e.getMessage());
        }
    }

    /**
     * Shows a progress dialog until a TokenCallback result arrives. Both outcomes switch to the UI
     * thread with runOnUiThread before touching dialogs, then either offer a retry or continue
     * with navigateNext.
     */
    public void startRegistration() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        TokenCallback callback = new TokenCallback() {
            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        showRetryDialog();
                    }
                });
            }

            @Override
            public void onTokenReceived(final String token) {
                Log.d("TAG", "GCM TOKEN received");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        navigateNext();
                    }
                });
            }

        };
        RegistrationIntentService service = new RegistrationIntentService(callback);
        Intent registrationIntent = new Intent(this, service.getClass());
        startService(registrationIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView; its reply arrives asynchronously, so layout and
        // registration are not held up.
        checkUpdate();
        setContentView(R.layout.activity_splash);
        registerDevice();
    }
}
