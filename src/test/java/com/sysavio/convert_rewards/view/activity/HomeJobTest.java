/*
 * Covers the home screen: points loaded from the backend and how they are formatted, the sound
 * played for a fresh user, the navigation drawer, the buttons that start other screens, the update
 * dialog driven by a stored update tag, and logout. Each test seeds one user in the backend and
 * registers that user locally. setServerPoints then rewrites the points inside the backend's user
 * object by reflection, and the screen shows the new value only after it asks the server again, as
 * it does on resume. Started screens are read from Robolectric's record of started intents rather
 * than launched.
 */
package com.sysavio.convert_rewards.view.activity;

import android.app.Application;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sysavio.convert_rewards.JobSupport;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.room.database.AppDatabase;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.viewmodel.HomeVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    private Application app;

    @Before
    public void backend() throws Exception {
        // Seeds one user with seven points, the starting value the padding test waits for.
        JobSupport.startBackend("user " + JobSupport.PHONE + " Asha+Rao 7");
        app = RuntimeEnvironment.getApplication();
        JobSupport.registerUser(app, "Asha Rao", "Indian");
    }

    @After
    public void stop() {
        JobSupport.stopBackend();
        AppDatabase.clearInstance();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static void waitForPoints(final HomeActivity home, final String shown) throws Exception {
        // Points arrive asynchronously, so the text is polled until it matches the expected form.
        JobSupport.waitFor(() -> text(home, R.id.points).equals(shown));
    }

    private static String started(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private static void openDrawer(HomeActivity home) {
        // The toolbar's navigation button is found by type rather than by id, so every ImageButton
        // child of the toolbar is clicked.
        ViewGroup toolbar = home.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private static void setServerPoints(long points) throws Exception {
        // The backend holds only the one seeded user, so the first value of its users map is that
        // user, and its points field is written directly.
        Object user = ((Map<?, ?>) JobSupport.backendState("users")).values().iterator().next();
        Field field = user.getClass().getDeclaredField("points");
        field.setAccessible(true);
        field.setLong(user, points);
    }

    @Test
    public void homeShowsTheServerPointsAndOpensItsScreens() throws Exception {
        setServerPoints(42);
        // Marks the user fresh, which makes the home screen play its points sound and then clear
        // the flag.
        PremiumCustomerPrefs.setUserFresh(app, true);
        // Gives the shadow media player a 100 ms duration and no preparation delay for the raw
        // sound resource, so playing it can start and finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.pointstunes), new ShadowMediaPlayer.MediaInfo(100, 0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The 42 seeded above is shown padded to five digits.
        waitForPoints(home, "00042");
        // The flag is cleared only after the sound has started.
        JobSupport.waitFor(() -> !PremiumCustomerPrefs.isUserFresh(app));

        openDrawer(home);
        // The drawer's visible container is the parent of the drawer layout; clicking that
        // container closes the drawer again.
        View drawer = (View) home.findViewById(R.id.llDrawerLayout).getParent();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals("Asha Rao", text(home, R.id.username));
        assertEquals(JobSupport.PHONE, text(home, R.id.phonenumber));
        drawer.performClick();
        assertEquals(View.GONE, drawer.getVisibility());

        home.findViewById(R.id.btn_view_your_purchases).performClick();
        assertEquals(ViewPurchasesActivity.class.getName(), started(home));
        // The play button is driven through the home view model's click handler, which must start
        // the play screen.
        ViewModelProviders.of(home).get(HomeVM.class).onClick(home.findViewById(R.id.btn_play));
        assertEquals(PlayEarnActivity.class.getName(), started(home));
    }

    @Test
    public void pointsArePaddedToFiveDigitsThenGrouped() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitForPoints(controller.get(), "00007");

        // Values under five digits are zero-padded, so 123 shows as 00123 and 1234 as 01234, while
        // 12345 already has five digits and is shown grouped as 12,345.
        long[] points = {123, 1234, 12345};
        String[] shown = {"00123", "01234", "12,345"};
        for (int i = 0; i < points.length; i++) {
            setServerPoints(points[i]);
            // Pausing and resuming makes the screen fetch points from the server again, which is
            // how the rewritten value reaches it.
            controller.pause().resume();
            waitForPoints(controller.get(), shown[i]);
        }
    }

    private static String updateTag(String version, String important) {
        // Builds the update tag JSON kept in prefs; only the offered version and the important
        // flag vary between the cases.
        return "{\"update_required\":\"1\",\"update_current_version\":\"" + version
                + "\",\"update_store_url\":\"https://store.example/app\",\"update_important\":\"" + important
                + "\",\"update_title\":\"Faster points\"}";
    }

    @Test
    public void updateDialogIsForcedOnlyForAnImportantUpdate() throws Exception {
        // An important update ("1") to a version newer than the installed one gives the forced
        // dialog.
        PremiumCustomerPrefs.setUpdateTag(app, updateTag("2.0", "1"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Important Update", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // A forced dialog cannot be cancelled and hides its Later button, so Update now is the
        // only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.update_later).getVisibility());
        dialog.findViewById(R.id.update_now).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/app", store.getDataString());

        // The same newer version marked not important gives a cancellable dialog whose Later
        // button closes it.
        PremiumCustomerPrefs.setUpdateTag(app, updateTag("2.0", "0"));
        Robolectric.buildActivity(HomeActivity.class).setup();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("App Update", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        View later = dialog.findViewById(R.id.update_later);
        assertEquals(View.VISIBLE, later.getVisibility());
        later.performClick();
        assertFalse(dialog.isShowing());

        // The installed version (the manifest's 1.0) asks for nothing.
        PremiumCustomerPrefs.setUpdateTag(app, updateTag("1.0", "1"));
        Robolectric.buildActivity(HomeActivity.class).setup();
        // No new dialog was shown, so the latest dialog is still the one dismissed above.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutClearsThePrefsAndReturnsToTheSplash() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        openDrawer(home);
        home.findViewById(R.id.logout).performClick();

        // Logout clears both the stored mobile and the logged-in flag.
        assertNull(PremiumCustomerPrefs.getMobile(app));
        assertNull(PremiumCustomerPrefs.getLoggedIn(app));
        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Splash is started with CLEAR_TOP and home finishes, so pressing back cannot return to
        // the logged-out home.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.isFinishing());
    }
}
