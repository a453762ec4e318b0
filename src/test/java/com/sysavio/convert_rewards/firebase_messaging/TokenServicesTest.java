/*
 * Checks the two paths that obtain a Firebase messaging token. The instance-ID service saves the
 * token in shared preferences and broadcasts it locally. RegistrationIntentService passes the
 * token to a TokenCallback and saves it through PremiumCustomerPrefs. The expected token is read
 * once, when the test object is built, and both tests compare against it.
 */
package com.sysavio.convert_rewards.firebase_messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.util.RegistrationIntentService;
import com.sysavio.convert_rewards.util.TokenCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TokenServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String token = FirebaseInstanceId.getInstance().getToken();

    @Test
    public void startedTokenServiceSavesAndBroadcastsTheToken() {
        final List<String> received = new ArrayList<>();
        // The receiver is registered before the service starts, so the local broadcast under
        // action registrationComplete, carrying extra token, is not missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));

        // startCommand runs the service's command handling synchronously.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // LocalBroadcastManager delivers through the main looper, so it must idle before received
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The token is stored in the RewardConvertor preferences under the key fcmId.
        assertEquals(token, context.getSharedPreferences("RewardConvertor", Context.MODE_PRIVATE).getString("fcmId", null));
        assertEquals(1, received.size());
        assertEquals(token, received.get(0));
    }

    // The failure branch (no token) cannot be reached: the Firebase stand-in always gives a token.
    @Test
    public void registrationServiceHandsTheTokenToItsCallerAndSavesIt() {
        final List<String> received = new ArrayList<>();
        RegistrationIntentService service = new RegistrationIntentService(new TokenCallback() {
            @Override
            public void onTokenReceived(String t) {
                received.add(t);
            }

            @Override
            public void onFailure() {
                received.add("failure");
            }
        });
        // Robolectric builds its own instance from the class. The single result shows that the
        // callback given to the first instance reaches that built instance.
        Robolectric.buildIntentService(service.getClass(), new Intent(context, service.getClass())).create().handleIntent();

        assertEquals(1, received.size());
        assertEquals(token, received.get(0));
        assertEquals(token, PremiumCustomerPrefs.getUserFcmId(context));
    }
}
