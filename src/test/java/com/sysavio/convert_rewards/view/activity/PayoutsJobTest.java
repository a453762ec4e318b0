/*
 * Exercises three payout screens against the backend that JobSupport starts: the list of all
 * purchases with their status, the request-payout list with its payment-method dialog, and the
 * payments-received list with the masked account and the charge split. Seeded purchases carry two
 * flags after the date, and the assertions show how they route. A purchase with both flags 0 is
 * listed for request and marked pending, one with 0 then 1 shows request received, and one with
 * both 1 appears under payments received as paid. Lists load asynchronously, so rows() polls until
 * a list is visible with the expected row count before any row is read.
 */
package com.sysavio.convert_rewards.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysavio.convert_rewards.JobSupport;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Your purchases, request payout and payments received, against the backend of stubs/backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PayoutsJobTest {

    /**
     * Toast texts shared by the option checks.
     */
    private static final String MOBILE = "Please enter your mobile number";
    private static final String EMAIL = "Please enter your email address";
    private static final String SELECT = "Please select payment option";
    /**
     * The application context serves both the prefs reads and the connectivity service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        // A "+" in a seeded value stands for a space, as the purchase dates show up with spaces on
        // screen.
        JobSupport.startBackend("user 919876543210 Asha 1250",
                "purchase 919876543210 1 tok-1 ₹250.00 12+Jan+2024 0 0",
                "purchase 919876543210 2 tok-2 ₹100.00 14+Jan+2024 0 1 - PayTm %2B91-98765 - 15+Jan+2024",
                "purchase 919876543210 3 tok-3 ₹500.00 02+Dec+2023 1 1 GPA.33 UPI asha@upi 20+Dec+2023 05+Dec+2023",
                "purchase 919876543210 4 tok-4 $1,250.50 03+Dec+2023 1 1 GPA.44 PayPal paypal.asha@example.com 21+Dec+2023 06+Dec+2023",
                "purchase 919876543210 5 tok-5 ₹300.00 15+Jan+2024 0 0");
        JobSupport.registerUser(app, "Asha", "Indian");
    }

    @After
    public void stop() {
        JobSupport.stopBackend();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // rows are read only after rows() has seen them all.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView rows(final Activity activity, int id, final int count) throws Exception {
        final RecyclerView list = activity.findViewById(id);
        // Counting children works only when every row is laid out at once, because RecyclerView
        // keeps views just for visible positions; the tall screen qualifier on the class makes
        // room for five rows.
        JobSupport.waitFor(() -> list.isShown() && list.getChildCount() == count);
        return list;
    }

    @Test
    public void yourPurchasesShowPriceDateAndStatus() throws Exception {
        RecyclerView list = rows(Robolectric.buildActivity(ViewPurchasesActivity.class).setup().get(),
                R.id.rv_products_purchases, 5);
        assertEquals("₹250.00", text(list, 0, R.id.tv_product_name));
        assertEquals("12 Jan 2024", text(list, 0, R.id.tv_product_state));
        String pending = "Pending for request(go to request tab and do request)";
        // The expected statuses follow the seed flags in order: 0 0, 0 1, 1 1, 1 1, 0 0.
        String[] status = {pending, "Request received (it takes 10-15 days for payment)", "Payment done",
                "Payment done", pending};
        for (int i = 0; i < status.length; i++) {
            assertEquals("Status : " + status[i], text(list, i, R.id.tv_product_status));
        }
    }

    @Test
    public void requestPayoutSavesTheMethodSendsItAndReloads() throws Exception {
        RequestPayout activity = Robolectric.buildActivity(RequestPayout.class).setup().get();
        // Only the two purchases with both flags 0 are listed for request, in seed order.
        RecyclerView list = rows(activity, R.id.rv_store, 2);
        assertEquals("₹250.00", text(list, 0, R.id.tv_product_price));
        assertEquals("12 Jan 2024", text(list, 0, R.id.tv_date));

        Dialog dialog = openPayoutDialog(list);
        // Position 1 is the PayTm option for a user registered as Indian.
        select(dialog, 1);
        ((EditText) dialog.findViewById(R.id.inputMobile)).setText("9123456780");
        dialog.findViewById(R.id.btn_request_sms).performClick();

        // After the send, the list reloads from the server and only the other unrequested purchase
        // remains.
        list = rows(activity, R.id.rv_store, 1);
        assertEquals("₹300.00", text(list, 0, R.id.tv_product_price));
        assertEquals("PayTm", PremiumCustomerPrefs.getPurchaseType(app));
        // The mobile number is kept with a "+91-" prefix, and the type without the "(Preferred)"
        // suffix the spinner shows; the backend receives the same pair.
        assertEquals("+91-9123456780", PremiumCustomerPrefs.getPurchaseMethod(app));
        // The first stored purchase is the one whose row was requested.
        Object sent = ((List<?>) JobSupport.backendState("purchases")).get(0);
        assertEquals("PayTm", field(sent, "payType"));
        assertEquals("+91-9123456780", field(sent, "payMethod"));

        // Requesting the last remaining purchase leaves none, so the empty view replaces the list.
        dialog = openPayoutDialog(list);
        select(dialog, 1);
        ((EditText) dialog.findViewById(R.id.inputMobile)).setText("9123456780");
        dialog.findViewById(R.id.btn_request_sms).performClick();
        JobSupport.waitFor(() -> activity.findViewById(R.id.empty_text).isShown());
        assertFalse(list.isShown());
    }

    @Test
    public void payoutOptionsFollowTheCountryAndEachEmptyInputIsRefused() throws Exception {
        RecyclerView list = rows(Robolectric.buildActivity(RequestPayout.class).setup().get(), R.id.rv_store, 2);
        // Index 0 is the prompt and shows no input; every other choice shows exactly one input
        // layout, and the options depend on the registered country.
        checkOptions(list, new String[]{"Select Payment Option", "PayTm (Preferred)", "PhonePe", "Google Tez", "UPI"},
                new int[]{0, R.id.phone_layout, R.id.phone_layout, R.id.phone_layout, R.id.upi_layout},
                new String[]{SELECT, MOBILE, MOBILE, MOBILE, "Please enter your UPI ID number"});

        // Registering again as International changes the options in the next dialog opened,
        // without rebuilding the screen.
        JobSupport.registerUser(app, "Asha", "International");
        checkOptions(list, new String[]{"Select Payment Option", "Payoneer", "PayPal"},
                new int[]{0, R.id.email_layout, R.id.email_layout}, new String[]{SELECT, EMAIL, EMAIL});
    }

    private void checkOptions(RecyclerView list, String[] options, int[] inputs, String[] toasts) throws Exception {
        Dialog dialog = openPayoutDialog(list);
        Spinner spinner = dialog.findViewById(R.id.spinner);
        assertEquals(options.length, spinner.getCount());
        for (int i = 0; i < options.length; i++) {
            assertEquals(options[i], spinner.getItemAtPosition(i));
            select(dialog, i);
            for (int layout : new int[]{R.id.phone_layout, R.id.upi_layout, R.id.email_layout}) {
                // Android resource ids are never 0, so for the prompt entry every input layout
                // must be hidden.
                assertEquals(options[i], layout == inputs[i], dialog.findViewById(layout).isShown());
            }
            // Submitting with the input left empty only toasts and keeps the dialog open, so the
            // loop can move on to the next option.
            dialog.findViewById(R.id.btn_request_sms).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // Dismissing lets the next openPayoutDialog call show a fresh dialog.
        dialog.dismiss();
    }

    @Test
    public void paymentsReceivedShowMethodMaskedAccountAndTheSplit() throws Exception {
        RecyclerView list = rows(Robolectric.buildActivity(PaymentRecieved.class).setup().get(), R.id.rv_store, 2);
        View upi = row(list, 0);
        // The header shows the method and the received amount, which is half of the 500.00 price.
        assertEquals("UPI: ₹ 250    20 Dec 2023", text(upi, R.id.tv_payment_type_price));
        assertEquals("Transfer Successful for Order id: GPA.33", text(upi, R.id.tv_order_id));
        // The account is masked as its first four characters followed by eight X's; the two
        // accounts here have different lengths and both get eight.
        assertEquals("UPI Txn id: ashaXXXXXXXX", text(upi, R.id.tv_payment_number));
        assertEquals("Date: 02 Dec 2023", text(upi, R.id.tv_date_convert));
        assertEquals("Plan: Convert ₹ 500.00", text(upi, R.id.tv_plan));
        // Worked split of 500: 30% is 150 in Google charges, 20% is 100 in our charges, and 50% is
        // 250 received.
        assertEquals("Google Charges: ₹ 150 (30%)", text(upi, R.id.tv_google_charge));
        assertEquals("Our Charges: ₹ 100 (20%)", text(upi, R.id.tv_our_charge));
        assertEquals("You received ₹ 250 (50%)", text(upi, R.id.tv_you_recieve));

        View payPal = row(list, 1);
        assertEquals("PayPal Txn id: paypXXXXXXXX", text(payPal, R.id.tv_payment_number));
        // A price with a currency symbol and a thousands separator is still parsed: $1,250.50
        // gives a total of 1250.50 and half of it, 625.25.
        assertEquals("Total Amount $ 1250.50", text(payPal, R.id.tv_total_amount));
        assertEquals("You received $ 625.25 (50%)", text(payPal, R.id.tv_you_recieve));

        // an amount without a digit shows no split instead of stopping the list
        JobSupport.startBackend("user 919876543210 Asha 0",
                "purchase 919876543210 6 tok-6 Free 04+Dec+2023 1 1 GPA.66 UPI asha@upi 22+Dec+2023 07+Dec+2023");
        View free = row(rows(Robolectric.buildActivity(PaymentRecieved.class).setup().get(), R.id.rv_store, 1), 0);
        // The whole non-numeric price stands where the currency symbol goes, and the amount falls
        // back to 0.
        assertEquals("You received Free 0 (50%)", text(free, R.id.tv_you_recieve));
    }

    @Test
    public void anErrorAnswerShowsTheEmptyViewOnEachScreen() throws Exception {
        // With no purchases seeded, each screen gets an answer it treats as an error.
        JobSupport.startBackend("user 919876543210 Asha 0");
        for (Class<? extends BaseActivity> screen : Arrays.asList(ViewPurchasesActivity.class, RequestPayout.class,
                PaymentRecieved.class)) {
            final BaseActivity activity = Robolectric.buildActivity(screen).setup().get();
            // The loading dialog closing shows that the answer has been handled.
            JobSupport.waitFor(() -> !activity.getDefaultDialog().isShowing());
            assertTrue(screen.getSimpleName(), activity.findViewById(R.id.empty_text).isShown());
            // The purchases screen uses a different list id from the other two screens.
            assertFalse(activity.findViewById(screen == ViewPurchasesActivity.class ? R.id.rv_products_purchases
                    : R.id.rv_store).isShown());
        }
    }

    @Test
    public void withoutNetworkEachScreenShowsRetryAndRetryAsksAgain() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network and its info are kept so that retry() can restore them after each
        // removal.
        Network network = manager.getActiveNetwork();
        NetworkInfo info = manager.getActiveNetworkInfo();
        Object[][] screens = {{ViewPurchasesActivity.class, R.id.rv_products_purchases, 5},
                {RequestPayout.class, R.id.rv_store, 2}, {PaymentRecieved.class, R.id.rv_store, 2}};
        for (Object[] screen : screens) {
            // The network is removed before each screen is built, so its first load finds none and
            // shows the retry dialog.
            JobSupport.noNetwork(app);
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            Dialog retry = retry(manager, network, info);
            // After the retry the list loads all its seeded rows and the retry dialog has closed.
            rows(activity, (Integer) screen[1], (Integer) screen[2]);
            assertFalse(retry.isShowing());
        }

        // The payout send from the request dialog has its own retry.
        RequestPayout activity = Robolectric.buildActivity(RequestPayout.class).setup().get();
        Dialog dialog = openPayoutDialog(rows(activity, R.id.rv_store, 2));
        // Position 4 is the UPI option for a user registered as Indian.
        select(dialog, 4);
        ((EditText) dialog.findViewById(R.id.inputUPI)).setText("asha@upi");
        // The network is removed only after the list has loaded, so only the send from the dialog
        // runs into it.
        JobSupport.noNetwork(app);
        dialog.findViewById(R.id.btn_request_sms).performClick();
        retry(manager, network, info);
        rows(activity, R.id.rv_store, 1);
        // The retried send reached the backend with the UPI account entered.
        assertEquals("asha@upi", field(((List<?>) JobSupport.backendState("purchases")).get(0), "payMethod"));
    }

    /** Checks the retry dialog that the missing network brought, brings the network back and retries. */
    private Dialog retry(ConnectivityManager manager, Network network, NetworkInfo info) {
        Dialog retry = ShadowDialog.getLatestDialog();
        // The message view inside the dialog's window must hold the no-internet string.
        assertEquals(app.getString(R.string.no_internet_connection), text(retry.getWindow().getDecorView(), R.id.tvMessage));
        // The network comes back before the positive button is clicked, so the retried request
        // finds it.
        shadowOf(manager).addNetwork(network, info);
        retry.findViewById(R.id.tvButtonPositive).performClick();
        return retry;
    }

    private static Dialog openPayoutDialog(RecyclerView list) {
        row(list, 0).findViewById(R.id.btn_product_request).performClick();
        // Idling the main looper runs the posted work, so the dialog is showing before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void select(Dialog dialog, int position) {
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(position);
        // The selection is handled through posted work; idling lets the dialog switch its input
        // layouts before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class; setAccessible
        // allows reading a private one.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
