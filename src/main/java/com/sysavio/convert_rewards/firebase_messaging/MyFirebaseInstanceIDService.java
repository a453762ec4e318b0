/*
 * Handles FCM token refresh. The new token is stored in private preferences under fcmId and passed
 * to a method that only logs it. It is then announced through a local broadcast named
 * registrationComplete, with the token as its extra, so in-app receivers can react.
 */
package com.sysavio.convert_rewards.firebase_messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        saveToken(token);
        sendRegistrationToServer(token);

        Intent intent = new Intent("registrationComplete");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void saveToken(String token) {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("RewardConvertor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("fcmId", token);
        // commit writes synchronously, so the token is on disk before the broadcast below is sent.
        editor.commit();
    }


    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "sendRegistrationToServer: " + token);
    }
}
