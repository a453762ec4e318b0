/*
 * Shows purchasable products with their prices and starts an in-app purchase when a row's buy
 * button is tapped. bindHolder sets the price text and attaches a click listener that hands the
 * row's SkuDetails to purchaseItem. purchaseItem resolves the product id and type and passes them,
 * with the Activity, to BillingHelper.startPurchase. The Context given to the constructor is cast
 * to Activity there, so it must be one.
 */
package com.sysavio.convert_rewards.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.billing.BillingHelper;
import com.sysavio.convert_rewards.room.entity.SkuDetails;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;

import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreHolder> {

    private Context context;
    private List<SkuDetails> items;
    /**
     * One helper is shared by every row, and each buy tap goes through it.
     */
    private BillingHelper billingHelper;

    public StoreAdapter(Context context, List<SkuDetails> list, BillingHelper billingHelper) {
        this.context = context;
        this.items = list;
        this.billingHelper = billingHelper;

    }

    public class StoreHolder extends RecyclerView.ViewHolder {

        public TextView priceText;
        public TextView buyButton;

        public StoreHolder(View view) {
            super(view);

            priceText = (TextView) view.findViewById(R.id.tv_product_price);
            buyButton = (TextView) view.findViewById(R.id.btn_product_buy);
        }
    }

    private void purchaseItem(View view, SkuDetails skuDetails) {
        // Only the nine listed sku ids pass through, each unchanged and typed "inapp". For
        // example, "hundred_150" gives productId "hundred_150" and skuType "inapp". Any other id
        // reaches startPurchase with a null product id and type.
        String productId, skuType;
        if (skuDetails.skuId.equals("fifty_50")) {
            productId = "fifty_50";
            skuType = "inapp";
        } else if (skuDetails.skuId.equals("hundred_100")) {
            productId = "hundred_100";
            skuType = "inapp";
        } else if (skuDetails.skuId.equals("hundred_150")) {
            productId = "hundred_150";
            skuType = "inapp";
        } else if (skuDetails.skuId.equals("hundred_200")) {
            productId = "hundred_200";
            skuType = "inapp";
        } else if (skuDetails.skuId.equals("hundred_250")) {
            productId = "hundred_250";
            skuType = "inapp";
        } else if (skuDetails.skuId.equals("hundred_500")) {
            productId = "hundred_500";
            skuType = "inapp";
        } else if (skuDetails.skuId.equals("thousand_1000")) {
            productId = "thousand_1000";
            skuType = "inapp";
        } else if (skuDetails.skuId.equals("thousand_2000")) {
            productId = "thousand_2000";
            skuType = "inapp";
        } else if (skuDetails.skuId.equals("thousand_5000")) {
            productId = "thousand_5000";
            skuType = "inapp";
        } else {
            productId = null;
            skuType = null;
        }

        // setAdsLoaded is set to 0 before the purchase starts. Both calls cast context, so a
        // non-Activity context throws ClassCastException here before billing begins.
        PremiumCustomerPrefs.setAdsLoaded((Activity) context, 0);
        billingHelper.startPurchase((Activity) context, productId, skuType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public StoreHolder inflateHolder(ViewGroup view, int viewType) {
        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.adapter_store_item, view, false);
        return new StoreHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final StoreHolder storeHolder, int position) {
        bindHolder(storeHolder, position);

    }

    public void bindHolder(final StoreHolder storeHolder, int position) {
        // skuDetails is final so the listener captures this row's item. A recycled holder gets a
        // new listener on each bind, which replaces the old one.
        final SkuDetails skuDetails = items.get(position);
        storeHolder.priceText.setText(skuDetails.skuPrice);
        storeHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                purchaseItem(view, skuDetails);
            }
        });
    }

    @Override
    public StoreHolder onCreateViewHolder(ViewGroup view, int viewType) {
        return inflateHolder(view, viewType);
    }
}
