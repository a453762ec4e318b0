/*
 * Tests the play-and-earn screens against the backend that JobSupport starts: the daily bonus on
 * the play screen, the scratch card, the spin wheel, and redeeming points for a payout. start()
 * seeds one user with a point total and three claim timestamps set a chosen number of seconds in
 * the past, so a test picks whether the bonuses are open (more than three hours ago) or still
 * waiting. Won points are checked both on screen and in the backend user's points field, read by
 * reflection. Each claim ends in a result dialog whose button clickInDialog presses, then idles
 * the main looper so the claim's work runs.
 */
package com.sysavio.convert_rewards.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysavio.convert_rewards.JobSupport;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.spin_library.LuckyWheelView;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayJobTest {
    /**
     * With 150 seconds left the wait is 2.5 minutes, shown as 2 because the minutes are truncated.
     */
    private static final String WAIT = "Wait 2 minutes for next free daily bonus.";
    /**
     * Right after a claim the full three hours, 180 minutes, remain.
     */
    private static final String WAIT_ANEW = "Wait 180 minutes for next free daily bonus.";

    @Before
    public void sound() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Registers the raw sound with the shadow media player so playing it can start and finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + R.raw.pointstunes),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void stop() {
        JobSupport.stopBackend();
    }

    /** The user with these points whose three bonuses were last claimed this many seconds ago. */
    private static void start(long points, long ago, String country) throws Exception {
        // Timestamps are in epoch seconds, so an ago of 0 means the bonuses were claimed just now.
        long stamp = System.currentTimeMillis() / 1000 - ago;
        JobSupport.startBackend("user " + JobSupport.PHONE + " Asha " + points + " " + stamp + " " + stamp + " " + stamp);
        JobSupport.registerUser(RuntimeEnvironment.getApplication(), "Asha", country);
    }

    private static long serverPoints() throws Exception {
        Object user = ((Map<?, ?>) JobSupport.backendState("users")).values().iterator().next();
        Field points = user.getClass().getDeclaredField("points");
        points.setAccessible(true);
        return points.getLong(user);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The result dialog puts its message in its points view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.points)).getText().toString();
    }

    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static ScratchActivity scratchCard() throws Exception {
        ScratchActivity scratch = Robolectric.buildActivity(ScratchActivity.class).setup().get();
        // Waits until the card holds its value, such as "10 points", before scratching.
        JobSupport.waitFor(() -> text(scratch, R.id.scratch_view).endsWith(" points"));
        TextView card = scratch.findViewById(R.id.scratch_view);
        // Draws a horizontal stroke every 20 px from the top to the bottom of the card, so its
        // whole surface is scratched; the tests then expect the result dialog.
        for (int y = 0; y < card.getHeight(); y += 20) {
            card.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
            card.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, card.getWidth(), y, 0));
            card.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, card.getWidth(), y, 0));
        }
        return scratch;
    }

    private static SpinWheelActivity spinWheel() throws Exception {
        SpinWheelActivity spin = Robolectric.buildActivity(SpinWheelActivity.class).setup().get();
        // The loading dialog closing shows that the wheel has its data from the backend.
        JobSupport.waitFor(() -> !spin.getDefaultDialog().isShowing());
        return spin;
    }

    @Test
    public void dailyBonusCountsUpToTheServersTotalAndTheButtonsOpenTheGames() throws Exception {
        // Three hours plus 30 seconds ago, so every bonus is open.
        start(100, 3 * 3600 + 30, "Indian");
        PlayEarnActivity play = Robolectric.buildActivity(PlayEarnActivity.class).setup().get();
        JobSupport.waitFor(() -> text(play, R.id.points).equals("00100"));

        play.findViewById(R.id.btn_daily_earn).performClick();
        String offer = dialogText();
        assertTrue(offer, offer.matches("Congrulation you got:- (10|20) points"));
        int bonus = Integer.parseInt(offer.replaceAll("\\D", ""));
        clickInDialog(R.id.btn_reedem);
        // With a bonus of 20, for example, the total becomes 120 and is shown padded as "00120".
        JobSupport.waitFor(() -> text(play, R.id.points).equals("00" + (100 + bonus)));
        assertEquals(100 + bonus, serverPoints());
        play.findViewById(R.id.btn_daily_earn).performClick();
        // The bonus was claimed just now, so a second press only reports the full wait.
        assertEquals(WAIT_ANEW, dialogText());
        clickInDialog(R.id.btn_reedem);

        assertEquals(ScratchActivity.class.getName(), started(play, R.id.btn_scratch_earn));
        assertEquals(SpinWheelActivity.class.getName(), started(play, R.id.btn_spin_earn));
        // On the play screen this id belongs to the redeem button, the same id the result dialogs
        // use for their button.
        assertEquals(RedeemActivity.class.getName(), started(play, R.id.btn_reedem));
    }

    @Test
    public void scratchedCardClaimsItsPointsAndAddsThemToTheStoredTotal() throws Exception {
        start(100, 3 * 3600 + 30, "Indian");
        // The stored total is primed to 100 so the stored total after the win can be checked as
        // 100 plus the amount won.
        PremiumCustomerPrefs.setTotalPoints(RuntimeEnvironment.getApplication(), 100);
        ScratchActivity scratch = scratchCard();
        String card = text(scratch, R.id.scratch_view);
        assertTrue(card, card.matches("(10|20) points"));

        assertEquals("Congrulation you got:- " + card, dialogText());
        clickInDialog(R.id.btn_reedem);
        int won = Integer.parseInt(card.replaceAll("\\D", ""));
        // The scratch screen shows only the amount won, unpadded, such as "20".
        JobSupport.waitFor(() -> text(scratch, R.id.points).equals(String.valueOf(won)));
        assertEquals(100 + won, serverPoints());
        assertEquals(100 + won, PremiumCustomerPrefs.getTotalPoints(scratch));
    }

    @Test
    public void spinStopsOnTenOrTwentyAndPostsThem() throws Exception {
        start(100, 3 * 3600 + 30, "Indian");
        SpinWheelActivity spin = spinWheel();
        spin.findViewById(R.id.play).performClick();
        // Advancing the looper clock five seconds lets the spin animation run until the wheel
        // stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        JobSupport.waitFor(() -> serverPoints() > 100);
        long won = serverPoints() - 100;
        assertTrue("won " + won, won == 10 || won == 20);
        JobSupport.waitFor(() -> text(spin, R.id.points).equals(String.valueOf(won)));
        spin.findViewById(R.id.play).performClick();
        assertEquals(WAIT_ANEW, dialogText());
    }

    @Test
    public void bonusesWaitThreeHoursAndTellTheMinutesLeft() throws Exception {
        // The claims were made 150 seconds short of three hours ago, so every bonus is still
        // waiting.
        start(100, 3 * 3600 - 150, "Indian");
        PlayEarnActivity play = Robolectric.buildActivity(PlayEarnActivity.class).setup().get();
        JobSupport.waitFor(() -> text(play, R.id.points).equals("00100"));
        play.findViewById(R.id.btn_daily_earn).performClick();
        assertEquals(WAIT, dialogText());
        clickInDialog(R.id.btn_reedem);

        ScratchActivity scratch = scratchCard();
        // While waiting, the card holds 0 points and the dialog reports the wait instead of a win.
        assertEquals("0 points", text(scratch, R.id.scratch_view));
        assertEquals(WAIT, dialogText());
        clickInDialog(R.id.btn_reedem);

        SpinWheelActivity spin = spinWheel();
        spin.findViewById(R.id.play).performClick();
        assertEquals(WAIT, dialogText());
        clickInDialog(R.id.btn_reedem);
        // None of the three refused claims changed the server total.
        assertEquals(100, serverPoints());

        // a wheel that stops on a "00" slot posts nothing won
        ((LuckyWheelView) spin.findViewById(R.id.luckyWheel)).spinToTarget(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        JobSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bad Luck, Try again", ShadowToast.getTextOfLatestToast());
        assertEquals(100, serverPoints());
    }

    @Test
    public void redeemPaysOutTheLargestMultipleOf5000() throws Exception {
        start(12345, 0, "Indian");
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        JobSupport.waitFor(() -> text(redeem, R.id.total_points).equals("12,345"));
        // 12345 is more than the 5000 threshold, so the percentage is capped at 100.
        assertEquals("100 % of the payment threshold reached", text(redeem, R.id.per));

        redeem.findViewById(R.id.btn_redeem_points).performClick();
        Dialog payout = ShadowDialog.getLatestDialog();
        // The prefilled amount is 10000, the largest multiple of 5000 not above 12345.
        assertEquals("10000", ((EditText) payout.findViewById(R.id.inputPoints)).getText().toString());
        ((Spinner) payout.findViewById(R.id.spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, payout.findViewById(R.id.phone_layout).getVisibility());
        ((EditText) payout.findViewById(R.id.inputMobile)).setText("9876500000");
        clickInDialog(R.id.btn_request_sms);
        JobSupport.waitFor(() -> text(redeem, R.id.total_points).equals("2,345"));
        assertEquals("Status: Request received", ShadowToast.getTextOfLatestToast());
        // 2345 points remain: 2345 / 5000 is 46.9%, shown as 46.
        assertEquals("46 % of the payment threshold reached", text(redeem, R.id.per));
        Map<?, ?> sent = (Map<?, ?>) ((List<?>) JobSupport.backendState("redemptions")).get(0);
        // The backend received the points as a string, the PayTm type and the mobile number with a
        // "+91-" prefix.
        assertEquals("10000", sent.get("request_points"));
        assertEquals("PayTm", sent.get("payment_method_type"));
        assertEquals("+91-9876500000", sent.get("payment_method"));

        redeem.findViewById(R.id.btn_redeem_points).performClick();
        // A second press brings a warning dialog instead of the payout form.
        assertEquals("REDEEM WARNING", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText());
    }

    @Test
    public void payoutDialogChecksMethodEmailAndPoints() throws Exception {
        // An International user with 7500 points gets the email-based options.
        start(7500, 0, "International");
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        JobSupport.waitFor(() -> text(redeem, R.id.total_points).equals("7,500"));
        redeem.findViewById(R.id.btn_redeem_points).performClick();
        Dialog payout = ShadowDialog.getLatestDialog();
        EditText points = payout.findViewById(R.id.inputPoints);
        EditText email = payout.findViewById(R.id.inputEmail);

        // Checks run in order: payment method, empty email, malformed email, then the points.
        clickInDialog(R.id.btn_request_sms);
        assertEquals("Please select payment option", ShadowToast.getTextOfLatestToast());
        ((Spinner) payout.findViewById(R.id.spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, payout.findViewById(R.id.email_layout).getVisibility());
        clickInDialog(R.id.btn_request_sms);
        assertEquals("Please enter your email address", ShadowToast.getTextOfLatestToast());
        email.setText("asha@mail");
        clickInDialog(R.id.btn_request_sms);
        assertEquals("Please enter your correct email address", ShadowToast.getTextOfLatestToast());
        // An address with dots, a hyphen and a multi-level domain passes, so the points check
        // comes next.
        email.setText("Asha.Rao@mail-1.example.co.uk");
        // Each amount is refused with the same toast: 7000 is not a multiple of 5000, 10000 is
        // more than the 7500 owned, and 123456789012 does not fit in an int.
        for (String asked : new String[]{"7000", "10000", "123456789012"}) {
            points.setText(asked);
            clickInDialog(R.id.btn_request_sms);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter points in multiple of 5000"));
        }
        // No refused request reached the backend.
        assertTrue(((List<?>) JobSupport.backendState("redemptions")).isEmpty());
    }
}
