/*
 * Each start runs onHandleIntent on the service's worker thread, so the callback methods are
 * called on that thread too.
 */
package com.sysavio.convert_rewards.util;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Fetches the push token, stores it with the device id and reports it to the callback that the
 * starting screen handed over. The system makes its own instance through the no-arg constructor,
 * so the callback is kept in a static field.
 */
public class RegistrationIntentService extends IntentService {

    private static TokenCallback callback;

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    public RegistrationIntentService(TokenCallback tokenCallback) {
        this();
        callback = tokenCallback;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = FirebaseInstanceId.getInstance().getToken();
        // The callback is taken and cleared before use, so it is notified at most once, by the
        // first run after it was set.
        TokenCallback tokenCallback = callback;
        callback = null;
        if (!TextUtils.isEmpty(token)) {
            // The stored device id is kept and saved again together with the new token.
            PremiumCustomerPrefs.saveDeviceIds(this, PremiumCustomerPrefs.getUserDeviceId(this), token);
            if (tokenCallback != null) {
                tokenCallback.onTokenReceived(token);
            }
        } else if (tokenCallback != null) {
            tokenCallback.onFailure();
        }
    }
}
