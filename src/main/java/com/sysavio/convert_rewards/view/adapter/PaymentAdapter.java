/*
 * Shows one card per PaymentRecord in a RecyclerView, splitting each stored price into a currency
 * prefix and a numeric amount and showing a fixed 50/30/20 split of that amount.
 * onCreateViewHolder and onBindViewHolder only delegate to inflateHolder and bindHolder, which do
 * the work. bindHolder uses formatAmount to mark where the number starts, getTxnLabel to pick a
 * label from the payment type, and maskNumber to hide all but the start of the payout account. The
 * list is stored as given, so later changes to it show only after the adapter is notified.
 */
package com.sysavio.convert_rewards.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.room.PaymentRecord;

import java.text.DecimalFormat;
import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentHolder> {

    private Context context;
    /**
     * Read on every getItemCount and bindHolder call, so it must not be null.
     */
    private List<PaymentRecord> items;

    public PaymentAdapter(Context context, List<PaymentRecord> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PaymentHolder extends RecyclerView.ViewHolder {

        public TextView paymentNumberText;
        public TextView dateText;
        public TextView priceText;
        public TextView orderIdText;
        public TextView planText;
        public TextView totalAmountText;
        public TextView googleChargeText;
        public TextView ourChargeText;
        public TextView youReceiveText;

        /**
         * Each TextView is looked up once per inflated row, so rebinding a recycled row needs no
         * further findViewById calls.
         */
        public PaymentHolder(View view) {
            super(view);
            priceText = (TextView) view.findViewById(R.id.tv_payment_type_price);
            orderIdText = (TextView) view.findViewById(R.id.tv_order_id);
            paymentNumberText = (TextView) view.findViewById(R.id.tv_payment_number);
            planText = (TextView) view.findViewById(R.id.tv_plan);
            dateText = (TextView) view.findViewById(R.id.tv_date_convert);
            totalAmountText = (TextView) view.findViewById(R.id.tv_total_amount);
            googleChargeText = (TextView) view.findViewById(R.id.tv_google_charge);
            ourChargeText = (TextView) view.findViewById(R.id.tv_our_charge);
            youReceiveText = (TextView) view.findViewById(R.id.tv_you_recieve);
        }
    }

    public PaymentHolder inflateHolder(ViewGroup view, int viewType) {
        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.adapter_payment_recieved, view, false);
        return new PaymentHolder(itemView);
    }

    // Inserts a comma between the currency symbol and the first digit
    public String formatAmount(String amount) {
        // Spaces are removed first, so a price like "$ 12.50" yields "$" and "12.50" rather than a
        // prefix ending in a space.
        amount = amount.replaceAll("\\s+", "");
        // i stops at the first ASCII digit. With no digit at all it ends at the length and the
        // comma is appended at the end, so "abc" becomes "abc,".
        int i = 0;
        while (i < amount.length()) {
            char c = amount.charAt(i);
            if ('0' > c || c > '9') {
                i++;
            } else {
                return amount.substring(0, i) + "," + amount.substring(i);
            }
        }
        return amount.substring(0, i) + "," + amount.substring(i);
    }


    @Override
    public void onBindViewHolder(PaymentHolder paymentHolder, int position) {
        bindHolder(paymentHolder, position);
    }

    public void bindHolder(PaymentHolder paymentHolder, int position) {
        PaymentRecord paymentRecord = items.get(position);
        String pmethod = paymentRecord.payType;
        // Commas are stripped before formatAmount adds its own, so the split below sees exactly
        // one comma: "$1,000" becomes "$1000", then "$,1000", then "$" and "1000".
        String amount_new = paymentRecord.price.replace(",", "");
        String amount_original = formatAmount(amount_new);
        // The limit -1 keeps a trailing empty string, so amount_split[1] exists even when
        // formatAmount put the comma at the very end.
        String[] amount_split = amount_original.split(",", -1);
        String amount_symbol = amount_split[0];
        String amount_value = amount_split[1];
        double totalAmount = 0;
        double yourPercent = 0.0;
        double googlePercent = 0.0;
        double ourPercent = 0.0;
        // Worked case: "12.50" parses to 12.5, giving a customer share of 6.25, a 30% charge of
        // 3.75 and a 20% charge of 2.5. If the value part does not parse, for example an empty
        // string, the exception is printed and all four amounts stay 0.
        try {
            totalAmount = Double.parseDouble(amount_value);
            yourPercent = totalAmount / 2.0;
            googlePercent = (totalAmount * 30) / 100;
            ourPercent = (totalAmount * 20) / 100;

        } catch (Exception e){
            e.printStackTrace();
        }


        // "##.##" prints at most two decimals and drops trailing zeros, so 2.5 prints as "2.5" and
        // 300.0 as "300".
        DecimalFormat df = new DecimalFormat("##.##");
        String yourPercentFormatted = df.format(yourPercent);


        paymentHolder.priceText.setText(pmethod + ": " + amount_symbol + " " + yourPercentFormatted +
                "    " + paymentRecord.payDate);
        paymentHolder.orderIdText.setText("Transfer Successful for Order id: " + paymentRecord.orderId);
        // The prefix comes from getTxnLabel. A payType outside its cases gives null, which string
        // concatenation prints as "null".
        paymentHolder.paymentNumberText.setText(getTxnLabel(pmethod) +
                maskNumber(paymentRecord.payMethod));
        paymentHolder.dateText.setText("Date: " + paymentRecord.date);
        paymentHolder.planText.setText("Plan: Convert " + amount_symbol + " " + amount_value);
        paymentHolder.totalAmountText.setText("Total Amount " + amount_symbol + " " + amount_value);
        paymentHolder.googleChargeText.setText("Google Charges: "+ amount_symbol+" "+df.format(googlePercent)+" (30%)");
        paymentHolder.ourChargeText.setText("Our Charges: "+amount_symbol+" "+df.format(ourPercent)+" (20%)");
        paymentHolder.youReceiveText.setText("You received "+amount_symbol+" "+yourPercentFormatted+" (50%)");

    }

    @Override
    public PaymentHolder onCreateViewHolder(ViewGroup view, int viewType) {
        return inflateHolder(view, viewType);
    }

    /**
     * payType must match one of the six strings exactly, case included. Any other value returns
     * null.
     */
    public String getTxnLabel(String pmethod) {
        switch (pmethod) {
            case "PayTm":
                return "PayTm Txn id: ";
            case "PhonePe":
                return "PhonePe Txn id: ";
            case "Google Tez":
                return "Tez Txn id: ";
            case "UPI":
                return "UPI Txn id: ";
            case "Payoneer":
                return "Payoneer Txn id: ";
            case "PayPal":
                return "PayPal Txn id: ";
        }
        return null;
    }


    /**
     * Keeps the first four characters and appends eight X characters, so any result is twelve
     * characters long. Input shorter than four characters throws StringIndexOutOfBoundsException.
     */
    public String maskNumber(String number) {
        StringBuilder builder = new StringBuilder();
        builder.append(number.charAt(0));
        builder.append(number.charAt(1));
        builder.append(number.charAt(2));
        builder.append(number.charAt(3));

        for (int i = 4; i < 12; i++) {
            builder.append("X");
        }

        return builder.toString();
    }
}
