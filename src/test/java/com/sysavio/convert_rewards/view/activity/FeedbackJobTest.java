/*
 * Drives the feedback screen end to end under Robolectric against the backend that JobSupport
 * starts before each test and stops after. Each test reaches the screen through Home's feedback
 * button, fills the form, may attach an image through a hand-fed picker result, submits, and then
 * reads back what the backend stored under "feedback". The second test walks the refusal branches
 * in the order the screen checks them, then covers the no-network snackbar and its retry. The Room
 * database instance is cleared after each test, so the next test builds its own.
 */
package com.sysavio.convert_rewards.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavio.convert_rewards.JobSupport;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.room.database.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    /** A real 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    @Before
    public void backend() throws Exception {
        // Seeds one user with zero points; the phone seeded here is the one the stored feedback
        // must carry, compared by its digits only.
        JobSupport.startBackend("user 919876543210 Asha 0");
        // The user is registered locally too, which is what lets the feedback screen prefill the
        // name field.
        JobSupport.registerUser(RuntimeEnvironment.getApplication(), "Asha", "Indian");
    }

    @After
    public void stop() {
        JobSupport.stopBackend();
        AppDatabase.clearInstance();
    }

    /** The feedback screen as Home's feedback button opens it. */
    private FeedbackActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_feedback).performClick();
        // Robolectric records the started intent instead of launching it, so the feedback screen
        // is built from that same intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
    }

    private static void fill(Activity a, String email, String feedback) {
        ((EditText) a.findViewById(R.id.inputEmail)).setText(email);
        ((EditText) a.findViewById(R.id.inputfeedback)).setText(feedback);
    }

    private static void attachImage(Activity a) throws Exception {
        a.findViewById(R.id.attached).performClick();
        // The attach click only records a content-picker intent; the picker's answer is then
        // delivered by hand as a file Uri to a temp file holding the PNG bytes.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = File.createTempFile("shot", ".png");
        Files.write(png.toPath(), PNG);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void feedbackWithImageReachesTheServerAndClosesTheScreen() throws Exception {
        final FeedbackActivity a = openFromHome();
        // The name field is already filled from the registered user before anything is typed.
        assertEquals("Asha", ((TextView) a.findViewById(R.id.inputName)).getText().toString());

        a.findViewById(R.id.playstore_lay).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rate link points at the store page of the app's own package name.
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());

        attachImage(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cancel).getVisibility());
        assertNotNull(((ImageView) a.findViewById(R.id.attached_image)).getDrawable());

        fill(a, "asha@example.com", "Great app");
        a.findViewById(R.id.btn_submit).performClick();
        // Sending runs off the main thread, so the test polls until the activity finishes, which
        // happens only after the backend accepted the feedback.
        JobSupport.waitFor(() -> a.isFinishing());
        assertEquals("Feedback submitted successfully", ShadowToast.getTextOfLatestToast());

        List<Map<String, String>> stored = (List<Map<String, String>>) JobSupport.backendState("feedback");
        assertEquals(1, stored.size());
        Map<String, String> f = stored.get(0);
        // Non-digits are stripped so the check holds whatever formatting the phone is stored with.
        assertEquals("919876543210", f.get("phone_number").replaceAll("[^0-9]", ""));
        assertEquals("Asha", f.get("name"));
        assertEquals("asha@example.com", f.get("email"));
        assertEquals("Great app", f.get("feedback"));
        assertNotNull(f.get("image"));
        // The size the backend recorded equals the byte count of the PNG constant, so the attached
        // file arrived whole.
        assertEquals(String.valueOf(PNG.length), f.get("image_size"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void badInputCancelAndNoNetworkBranches() throws Exception {
        final FeedbackActivity a = openFromHome();
        View submit = a.findViewById(R.id.btn_submit);
        // Each refused submit leaves the form open, so the next fill overwrites the same fields;
        // the three toasts come in this order: empty email, an address with no dot after the @,
        // then a feedback made only of spaces.
        fill(a, "", "Great app");
        submit.performClick();
        assertEquals("Please enter your email address", ShadowToast.getTextOfLatestToast());
        fill(a, "asha@example", "Great app");
        submit.performClick();
        assertEquals("Please enter your correct email address", ShadowToast.getTextOfLatestToast());
        fill(a, "asha@example.com", "  ");
        submit.performClick();
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());

        attachImage(a);
        // Cancelling the attachment hides its preview, and the later send then carries no image.
        a.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.image_layout).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network and its info are kept before noNetwork removes them, so the same network can
        // be put back before the retry.
        Network net = cm.getAllNetworks()[0];
        NetworkInfo info = cm.getNetworkInfo(net);
        JobSupport.noNetwork(a);
        fill(a, "asha@example.com", "Great app");
        submit.performClick();
        // Without a network the screen shows a snackbar instead of sending; the test waits until
        // its action view exists.
        JobSupport.waitFor(() -> a.findViewById(R.id.snackbar_action) != null);
        assertEquals(a.getString(R.string.no_internet_connection),
                ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
        TextView retry = a.findViewById(R.id.snackbar_action);
        assertEquals("Retry", retry.getText().toString());

        // The network is restored before Retry is clicked, so the retried send reaches the
        // backend.
        shadowOf(cm).addNetwork(net, info);
        retry.performClick();
        JobSupport.waitFor(() -> a.isFinishing());
        Map<String, String> f = ((List<Map<String, String>>) JobSupport.backendState("feedback")).get(0);
        assertEquals("Great app", f.get("feedback"));
        // The single stored feedback has no image because the attachment was cancelled before
        // sending.
        assertNull(f.get("image"));
    }
}
