/*
 * Lists purchases, each with a button that opens a payout form, and sends the chosen payout
 * details to the server. bindHolder creates a new Dialog in the shared dialog and dialogWindow
 * fields on each bind, so a form opened from any row uses the Dialog from the most recent bind.
 * The row's purchase id reaches showPayoutDialog and sendPayoutRequest only through the click
 * closure. The form writes the chosen method and account to PremiumCustomerPrefs, and
 * sendPayoutRequest reads them back, so the save has to happen first. A successful server reply
 * calls the Callback set through setListener.
 */
package com.sysavio.convert_rewards.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.api.ApiRequest;
import com.sysavio.convert_rewards.api.BaseCallback;
import com.sysavio.convert_rewards.room.PurchaseItem;
import com.sysavio.convert_rewards.util.Callback;
import com.sysavio.convert_rewards.util.DialogBuilder;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.util.ProgressDialog;
import com.sysavio.convert_rewards.util.TimeFormatter;
import com.sysavio.convert_rewards.view.activity.BaseActivity;
import com.sysavio.countrycodepicker.CountryCodePicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayoutRequestAdapter extends RecyclerView.Adapter<PayoutRequestAdapter.RequestHolder> {

    private Context context;
    private List<PurchaseItem> items;
    /**
     * Replaced on every bindHolder call. showPayoutDialog and the send button both use whichever
     * Dialog was assigned last.
     */
    private Dialog dialog;
    private Window dialogWindow;
    /**
     * Choice code set by the spinner listener. 0 means nothing is chosen. Codes 1 to 4 are
     * positions 1 to 4 of the "Indian" list, and codes 5 and 6 are positions 1 and 2 of the other
     * list. As a field, it keeps its value between openings of the form until the spinner sets it
     * again.
     */
    private int selectedOption = 0;
    /**
     * Rebuilt each time the form opens, so a change in PremiumCustomerPrefs.getIndianInternational
     * takes effect at the next opening.
     */
    private String[] paymentOptions;
    /**
     * Optional. While it is null, a successful request notifies nobody.
     */
    private Callback listener;
    /**
     * Created lazily by getProgressDialog and reused for every request this adapter sends.
     */
    private ProgressDialog progressDialog;

    public PayoutRequestAdapter(Context context, List<PurchaseItem> list) {
        this.context = context;
        this.items = list;
    }

    public class RequestHolder extends RecyclerView.ViewHolder {

        public TextView priceText;
        public TextView dateText;
        public TextView requestButton;

        public RequestHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            priceText = (TextView) view.findViewById(R.id.tv_product_price);
            requestButton = (TextView) view.findViewById(R.id.btn_product_request);
        }
    }

    private void showPayoutDialog(final String id) {
        // While the form is already on screen, another tap neither rebuilds nor reshows it.
        if (!dialog.isShowing()) {
            // The content view is set on every opening, so the fields come fresh from the layout
            // and nothing typed earlier carries over.
            dialog.setContentView(R.layout.request_payout_popup);
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setWindowAnimations(R.style.popup_window_animation);
            dialogWindow.setGravity(Gravity.CENTER);
            dialog.setCancelable(true);

            Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
            // Any value other than exactly "Indian" selects the three-entry list with two methods.
            // Entry 0 of either list is a prompt, not a method.
            if (PremiumCustomerPrefs.getIndianInternational(context).equals("Indian")) {
                paymentOptions = new String[]{"Select Payment Option", "PayTm (Preferred)",
                        "PhonePe", "Google Tez", "UPI"};
            } else {
                paymentOptions = new String[]{"Select Payment Option", "Payoneer", "PayPal"};
            }

            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context,
                    R.layout.spinner_text, paymentOptions);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spinner.setAdapter(spinnerArrayAdapter);


            final LinearLayout emailLayout = (LinearLayout) dialog
                    .findViewById(R.id.email_layout);
            final LinearLayout ccpLayout = (LinearLayout) dialog
                    .findViewById(R.id.phone_layout);
            final LinearLayout upiLayout = (LinearLayout) dialog
                    .findViewById(R.id.upi_layout);

            final EditText editEmail = (EditText) dialog
                    .findViewById(R.id.inputEmail);
            final EditText editMobile = (EditText) dialog
                    .findViewById(R.id.inputMobile);
            final EditText editUPI = (EditText) dialog
                    .findViewById(R.id.inputUPI);
            final TextView txtSND = (TextView) dialog
                    .findViewById(R.id.btn_request_sms);
            final CountryCodePicker countryCodePicker = (CountryCodePicker) dialog.findViewById(R.id.ccp);


            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                    // The country check runs again on each selection instead of reading
                    // paymentOptions, so it must agree with the list chosen above or positions map
                    // to the wrong codes.
                    if (PremiumCustomerPrefs.getIndianInternational(context).equals("Indian")) {
                        if (i == 0) {
                            selectedOption = 0;
                            emailLayout.setVisibility(View.GONE);
                            ccpLayout.setVisibility(View.GONE);
                            upiLayout.setVisibility(View.GONE);
                        } else if (i == 1) {
                            selectedOption = 1;
                            emailLayout.setVisibility(View.GONE);
                            ccpLayout.setVisibility(View.VISIBLE);
                            upiLayout.setVisibility(View.GONE);
                        } else if (i == 2) {
                            selectedOption = 2;
                            emailLayout.setVisibility(View.GONE);
                            ccpLayout.setVisibility(View.VISIBLE);
                            upiLayout.setVisibility(View.GONE);
                        } else if (i == 3) {
                            selectedOption = 3;
                            emailLayout.setVisibility(View.GONE);
                            ccpLayout.setVisibility(View.VISIBLE);
                            upiLayout.setVisibility(View.GONE);
                        } else if (i == 4) {
                            selectedOption = 4;
                            emailLayout.setVisibility(View.GONE);
                            ccpLayout.setVisibility(View.GONE);
                            upiLayout.setVisibility(View.VISIBLE);
                        }
                        Log.d("requestpayoutvm", "cuntry if: " + i);
                    } else {
                        // upiLayout is not touched in this branch because no entry of this list
                        // uses it.
                        if (i == 0) {
                            selectedOption = 0;
                            emailLayout.setVisibility(View.GONE);
                            ccpLayout.setVisibility(View.GONE);
                        } else if (i == 1) {
                            // Codes 5 and 6 follow the first list's codes, so a single number
                            // range covers every method in the click handler.
                            selectedOption = 5;
                            ccpLayout.setVisibility(View.GONE);
                            emailLayout.setVisibility(View.VISIBLE);
                        } else if (i == 2) {
                            selectedOption = 6;
                            ccpLayout.setVisibility(View.GONE);
                            emailLayout.setVisibility(View.VISIBLE);
                        }
                        Log.d("requestpayoutvm", "cuntry else: " + i);
                    }

                }

                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            txtSND.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For each code, an empty field shows a toast and returns before anything is
                    // saved or sent. Otherwise a method name and the account text are saved. Only
                    // emptiness is checked, not format.
                    if (selectedOption == 0) {
                        Toast.makeText(context, "Please select payment option", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (selectedOption == 1) {
                        if (editMobile.length() == 0) {
                            Toast.makeText(context, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // Phone accounts are stored as the picker's country code with a
                            // leading plus, a hyphen, then the typed digits.
                            String newnumber = countryCodePicker.getSelectedCountryCodeWithPlus() +
                                    "-" + editMobile.getText().toString();
                            PremiumCustomerPrefs.savePurchase(context, "PayTm", newnumber);
                        }
                    } else if (selectedOption == 2) {
                        if (editMobile.length() == 0) {
                            Toast.makeText(context, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            String newnumber = countryCodePicker.getSelectedCountryCodeWithPlus() +
                                    "-" +
                                    editMobile.getText().toString();
                            PremiumCustomerPrefs.savePurchase(context, "PhonePe", newnumber);
                        }
                    } else if (selectedOption == 3) {
                        if (editMobile.length() == 0) {
                            Toast.makeText(context, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            String newnumber = countryCodePicker.getSelectedCountryCodeWithPlus() +
                                    "-" +
                                    editMobile.getText().toString();
                            PremiumCustomerPrefs.savePurchase(context, "Google Tez", newnumber);
                        }
                    } else if (selectedOption == 4) {
                        if (editUPI.length() == 0) {
                            Toast.makeText(context, "Please enter your UPI ID number", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            PremiumCustomerPrefs.savePurchase(context, "UPI", editUPI.getText().toString());
                        }
                    } else if (selectedOption == 5) {
                        if (editEmail.length() == 0) {
                            Toast.makeText(context, "Please enter your email address", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            PremiumCustomerPrefs.savePurchase(context, "Payoneer", editEmail.getText().toString());
                        }
                    } else if (selectedOption == 6) {
                        if (editEmail.length() == 0) {
                            Toast.makeText(context, "Please enter your email address", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            PremiumCustomerPrefs.savePurchase(context, "PayPal", editEmail.getText().toString());
                        }
                    }

                    dialog.dismiss();
                    // The request carries only the purchase id directly. The method, the account
                    // and the mobile number all come back from PremiumCustomerPrefs.
                    sendPayoutRequest(id);

                }
            });

            dialog.show();
        }
    }

    private void sendPayoutRequest(final String id) {
        // Builds a relative URL whose query holds the stored mobile number, the purchase id, the
        // method, its type and the current timestamp, then queues it through ApiRequest.
        try {
            // Each value goes through encodeQueryValue so spaces, ampersands or a leading plus
            // stay inside one parameter. Unencoded, a plus would be read as a space by form
            // decoding. The id is appended as passed. If a getter returns null, toString throws
            // and control goes to the catch below.
            String mobile = encodeQueryValue(PremiumCustomerPrefs.getMobile(context).toString());

            String paymentMethod = encodeQueryValue(PremiumCustomerPrefs.getPurchaseMethod(context).toString());

            String paymentMethodType = encodeQueryValue(PremiumCustomerPrefs.getPurchaseType(context).toString());

            String requestDate = encodeQueryValue(TimeFormatter.getCurrentTimestamp().toString());

            String realurl = "RequestPayoutSend_new.php?phone_number=" + mobile + "&id=" + id + "&payment_method=" + paymentMethod +
                    "&payment_method_type=" + paymentMethodType + "&request_payout_date=" + requestDate;
            Log.d("requestpayoutvm", "realurl: " + realurl);
            ApiRequest.create(context)
                    .setUrl(realurl)
                    .enqueue(new BaseCallback(context, getProgressDialog()) {
                        @Override
                        protected void onError(int errorId, String errorMessage) {
                            Log.d("requestpayoutvm", "responce_error: " + errorMessage.toString());
                            // On this path the adapter only dismisses progress and shows the user
                            // no message.
                            dismissProgress();
                        }

                        @Override
                        protected void onSuccess(int successId, JSONObject parsedJson) {
                            Log.d("requestpayoutvm", "responce_success: " + parsedJson.toString());
                            try {

                                // The reply must carry a boolean "error" and a string "message". A
                                // missing key throws JSONException, which is ignored, so only
                                // dismissProgress runs.
                                boolean error = parsedJson.getBoolean("error");
                                String errorMessage = parsedJson.getString("message");
                                // Only error false notifies the listener. A reported failure is
                                // only logged.
                                if (!error) { //if there is a success
                                    if (listener != null) {
                                        listener.onComplete();
                                    }
                                } else {
                                    BaseActivity.logDebug("requestpayoutvm", "else message "
                                            + errorMessage);
                                }
                            } catch (JSONException e) {
                            }
                            dismissProgress();
                        }
                    });
        } catch (Exception e) {
            // Covers failures while building or queueing the request, such as encoding or a null
            // value from prefs. The dialog's retry calls sendPayoutRequest again with the same id,
            // as many times as the user retries.
            Log.d("requestpayoutvm", "exception: " + e.getMessage());
            dismissProgress();
            new DialogBuilder(context)
                    .setMessage(e.getMessage())
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This dialog is the DialogInterface parameter, which hides the field
                            // of the same name, so retry closes the error dialog, not the payout
                            // form.
                            dialog.dismiss();
                            sendPayoutRequest(id);
                        }
                    })
                    .show();
        }
    }

    /**
     * URLEncoder uses form encoding, where a space becomes "+" and a literal plus becomes "%2B".
     * The replace turns only the spaces into "%20": "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc".
     */
    private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The message is used only when the instance is first created. Later calls return the same
     * ProgressDialog whatever message they pass.
     */
    public ProgressDialog getProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, message);
        }

        return progressDialog;
    }

    public RequestHolder inflateHolder(ViewGroup view, int viewType) {
        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.adapter_request_payout, view, false);
        return new RequestHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RequestHolder requestHolder, int position) {
        bindHolder(requestHolder, position);
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications.
     */
    public void setListener(Callback callback) {
        this.listener = callback;
    }

    public void bindHolder(RequestHolder requestHolder, int position) {

        // requestWindowFeature has to run before any content is set on the Dialog, and
        // showPayoutDialog sets the content only later.
        dialog = new Dialog(context, R.style.DialogTheme);
        dialogWindow = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final PurchaseItem purchase = items.get(position);
        requestHolder.dateText.setText(purchase.date);
        String amount = purchase.price;
        requestHolder.priceText.setText(amount);

        requestHolder.requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // purchase is captured at bind time, so the button sends the id of the item this
                // holder was last bound to.
                showPayoutDialog(purchase.id);

            }
        });
    }


    @Override
    public RequestHolder onCreateViewHolder(ViewGroup view, int viewType) {
        return inflateHolder(view, viewType);
    }

    public ProgressDialog getProgressDialog() {
        // Passes null, so the dialog has no message if this call creates it.
        return getProgressDialog(null);
    }

    public void dismissProgress() {
        // Does nothing when no progress dialog exists yet or it is already hidden, so both
        // callbacks and the catch can call it without checks.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
