package com.sysavio.convert_rewards.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sysavio.convert_rewards.JobSupport;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.util.RegistrationIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void backend() throws Exception {
        JobSupport.startBackend("user +919876543210 Old%20Name 0");
    }

    @After
    public void stop() {
        JobSupport.stopBackend();
    }

    @Test
    public void freshStartOpensRegistrationAfterTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(RegisterActivity.class, next).setup();
    }

    @Test
    public void registeredStartChecksForUpdateAndOpensHome() throws Exception {
        JobSupport.registerUser(RuntimeEnvironment.getApplication(), "Asha", "Indian");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        JobSupport.waitFor(() -> PremiumCustomerPrefs.getUpdateTag(splash) != null);
        assertTrue(PremiumCustomerPrefs.getUpdateTag(splash).contains("\"update_current_version\":\"1.0\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    @Test
    public void splashWithoutTokenFetchesItAndOffersRetryOnFailure() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PremiumCustomerPrefs.saveDeviceIds(splash, "device", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(splash.getApplication()).getNextStartedService();
        Field token = FirebaseInstanceId.class.getDeclaredField("token");
        token.setAccessible(true);
        Object saved = token.get(FirebaseInstanceId.getInstance());
        token.set(FirebaseInstanceId.getInstance(), null);
        try {
            runService(splash);
        } finally {
            token.set(FirebaseInstanceId.getInstance(), saved);
        }
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("We are not able to register your mobile in slow network. Please retry.",
                ((TextView) retry.findViewById(android.R.id.message)).getText().toString());

        ((android.support.v7.app.AlertDialog) retry).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runService(splash);
        assertEquals(RegisterActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filledFormRegistersAndOpensHome() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_terms).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fill(register, "Asha Rao", "asha.rao+work@mail.example.co.in", "9123456789", 1);
        register.findViewById(R.id.btn_request_sms).performClick();
        runService(register);
        JobSupport.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", PremiumCustomerPrefs.getLoggedIn(register));
        assertEquals("+919123456789", PremiumCustomerPrefs.getMobile(register));
        assertEquals("Asha Rao", PremiumCustomerPrefs.getUserName(register));
        assertEquals("Indian", PremiumCustomerPrefs.getIndianInternational(register));
        Object user = ((Map<?, ?>) JobSupport.backendState("users")).get("919123456789");
        Field name = user.getClass().getDeclaredField("name");
        name.setAccessible(true);
        assertEquals("Asha Rao", name.get(user));
        Field email = user.getClass().getDeclaredField("email");
        email.setAccessible(true);
        assertEquals("asha.rao+work@mail.example.co.in", email.get(user));
    }

    @Test
    public void knownNumberIsWelcomedBack() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        PremiumCustomerPrefs.saveDeviceIds(register, "device", "token");
        fill(register, "Asha", "asha@example.com", "9876543210", 2);
        register.findViewById(R.id.btn_request_sms).performClick();
        JobSupport.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);

        assertEquals("Welcome back Asha", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("+919876543210", PremiumCustomerPrefs.getMobile(register));
        assertEquals(1, ((Map<?, ?>) JobSupport.backendState("users")).size());
    }

    @Test
    public void eachMissingOrWrongFieldIsToldAndNothingIsSent() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertToast(register, "Please select are you a Indian or International");
        register.findViewById(R.id.cb_international).performClick();
        assertToast(register, "Please select correct country code");
        register.findViewById(R.id.cb_indian).performClick();
        ((Spinner) register.findViewById(R.id.ccp)).setSelection(1);
        assertToast(register, "Please select correct country code");
        ((Spinner) register.findViewById(R.id.ccp)).setSelection(0);
        assertToast(register, "Please enter your name");
        ((EditText) register.findViewById(R.id.inputName)).setText("Asha");
        assertToast(register, "Please enter your email address");
        EditText email = register.findViewById(R.id.inputEmail);
        email.setText("asha@");
        assertEquals(register.getResources().getColor(R.color.red_error), email.getCurrentTextColor());
        assertToast(register, "Please enter your correct email address");
        email.setText("Asha.Rao@mail-1.example.co.in");
        assertToast(register, "Please enter your mobile number");
        ((EditText) register.findViewById(R.id.inputMobile)).setText("9123456789");
        assertToast(register, "Please select your gender.");

        // The screen reads every network's state (JobSupport.noNetwork leaves those).
        for (NetworkInfo info : ((ConnectivityManager) register.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        register.findViewById(R.id.btn_request_sms).performClick();
        assertEquals("No Internet Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, ((Map<?, ?>) JobSupport.backendState("users")).size());
    }

    private static void fill(RegisterActivity register, String name, String email, String mobile, int gender) {
        register.findViewById(R.id.cb_indian).performClick();
        ((EditText) register.findViewById(R.id.inputName)).setText(name);
        ((EditText) register.findViewById(R.id.inputEmail)).setText(email);
        ((EditText) register.findViewById(R.id.inputMobile)).setText(mobile);
        ((Spinner) register.findViewById(R.id.spinner)).setSelection(gender);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertToast(RegisterActivity register, String text) {
        register.findViewById(R.id.btn_request_sms).performClick();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void runService(Activity activity) {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
    }
}
