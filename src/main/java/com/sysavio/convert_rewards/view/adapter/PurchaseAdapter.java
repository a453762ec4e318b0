package com.sysavio.convert_rewards.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.room.PurchaseItem;

import java.util.List;

/**
 * Lists purchases with a payout status derived from the PurchaseItem fields.
 */
public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.PurchaseHolder> {

    private Context context;
    private List<PurchaseItem> items;

    public PurchaseAdapter(Context context, List<PurchaseItem> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PurchaseHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView statusText;
        public TextView stateText;

        public PurchaseHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.tv_product_name);
            statusText = (TextView) view.findViewById(R.id.tv_product_status);
            stateText = (TextView) view.findViewById(R.id.tv_product_state);
        }
    }

    public PurchaseHolder inflateHolder(ViewGroup view, int viewType) {
        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.adapter_purchase_item, view, false);
        return new PurchaseHolder(itemView);
    }


    @Override
    public void onBindViewHolder(PurchaseHolder purchaseHolder, int position) {
        bindHolder(purchaseHolder, position);
    }

    public void bindHolder(PurchaseHolder purchaseHolder, int position) {
        PurchaseItem purchase = items.get(position);
        purchaseHolder.nameText.setText(purchase.price);
        purchaseHolder.stateText.setText(purchase.date);

        // requestPayout is checked before paymentDone. A requestPayout of "0" means no request yet,
        // whatever paymentDone holds. With requestPayout "1", a paymentDone of "1" marks the payment
        // done and anything else means the request was received. Any other requestPayout value
        // leaves statusText untouched, so a recycled row keeps its earlier status.
        if (purchase.requestPayout.equals("0")) {
            purchaseHolder.statusText
                    .setText("Status : Pending for request(go to request tab and do request)");
        }else if (purchase.paymentDone.equals("1") && purchase.requestPayout.equals("1")) {
            purchaseHolder.statusText
                    .setText("Status : Payment done");
        } else if (purchase.requestPayout.equals("1")) {
            purchaseHolder.statusText
                    .setText("Status : Request received (it takes 10-15 days for payment)");
        }
    }

    @Override
    public PurchaseHolder onCreateViewHolder(ViewGroup view, int viewType) {
        return inflateHolder(view, viewType);
    }
}
