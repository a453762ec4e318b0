/*
 * Shows the user's purchase list in a RecyclerView. The list is fetched from the server using the
 * phone number stored in PremiumCustomerPrefs, and the screen also has a banner ad and an
 * empty-state layout. onCreate binds the layout, loads the ad and calls setupViews, which creates
 * the adapter over one shared list and starts loadPurchases. loadPurchases empties that list and
 * sends the request. On success it parses each returned item into a PurchaseItem and refreshes the
 * adapter; a server-side error flag or a parse failure shows the empty layout instead. An
 * exception while building the request opens a dialog whose Retry button runs loadPurchases again.
 */
package com.sysavio.convert_rewards.view.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.api.ApiRequest;
import com.sysavio.convert_rewards.api.BaseCallback;
import com.sysavio.convert_rewards.binding.EarningsBinding;
import com.sysavio.convert_rewards.room.PurchaseItem;
import com.sysavio.convert_rewards.util.DialogBuilder;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.view.adapter.PurchaseAdapter;
import com.sysavio.convert_rewards.viewmodel.ProductsAndPurchasesVM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPurchasesActivity extends BaseActivity {

    private EarningsBinding binding;
    private PurchaseAdapter adapter;
    /**
     * Shared with the adapter; it is the only list the adapter ever reads.
     */
    private List<PurchaseItem> purchases;

    /**
     * Launches the screen only when given an AppCompatActivity; with any other Context, such as an
     * application context, it does nothing. After startActivity it applies the slide transition
     * from BaseActivity.
     */
    public static void start(Context c){

        if (c instanceof AppCompatActivity) {
            c.startActivity(new Intent(c, ViewPurchasesActivity.class));
            applySlideTransition(c);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run first, because loadAds finds the ad view with findViewById and
        // setupViews reads the toolbar and RecyclerView from this binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_view_purchases);
        loadAds();
        setupViews();
    }

    private void setupViews() {
        setupToolbar((Toolbar) binding.toolbar.findViewById(R.id.toolbar), true, getString(R.string.your_purchases),
                (TextView) binding.toolbar.findViewById(R.id.tv_toolbar_title));

        // The ViewModel is never read here. Adding it as a lifecycle observer is what makes its
        // ON_DESTROY handler run when this activity is destroyed.
        ProductsAndPurchasesVM model = ViewModelProviders.of(this).get(ProductsAndPurchasesVM.class);
        getLifecycle().addObserver(model);

        // loadPurchases clears and refills this same list object and then calls adapter.notifyDataSetChanged,
        // so the list handed to the adapter here is never replaced.
        purchases = new ArrayList<>();
        adapter = new PurchaseAdapter(this,purchases);
        binding.productsRecyclerView.setAdapter(adapter);

        loadPurchases();
    }

    private void loadPurchases() {
       // Emptying and notifying before the request makes old rows disappear while it runs. It also
       // means a Retry starts from an empty list instead of appending duplicates.
       purchases.clear();
       adapter.notifyDataSetChanged();

        try {
            // The number is percent-encoded before it goes into the query string, so
            // "+91 98 765" becomes "%2B91%2098%20765".
            String subtoken = Uri.encode(PremiumCustomerPrefs.getMobile(this).toString());
            // A relative path handed to ApiRequest.setUrl; the encoded number is its only query
            // parameter.
            String url = "payment_conversion_new.php?phone_number=";
            String realurl = url + subtoken;

            Log.d("viewpurchaseactivity", "realurl: "+realurl);
            ApiRequest.create(this)
                    .setUrl(realurl)
                    .enqueue(new BaseCallback(this, getDefaultDialog()) {
                        @Override
                        protected void onError(int statusCode, String jsonBody) {
                            Log.d("viewpurchaseactivity","responce_error: "+jsonBody.toString());
                            dismissDialog();
                        }

                        @Override
                        protected void onSuccess(int statusCode, JSONObject json)  {
                            Log.d("viewpurchaseactivity","responce_success: "+json.toString());

                               try{

                                   boolean error = json.getBoolean("error");
                                   String message = json.getString("message");

                                   if (!error){

                                       binding.productsRecyclerView.setVisibility(View.VISIBLE);
                                       binding.emptyLayout.setVisibility(View.GONE);

                                       // A missing field in any item throws JSONException and
                                       // switches to the empty layout, but items added before it
                                       // stay in the list and are still shown by notifyDataSetChanged.
                                       JSONArray arr = new JSONArray(message);
                                       for (int i=0; i<arr.length();i++){

                                           // Each element must be a JSON object. Its six fields
                                           // are read with getString, so a numeric value such as
                                           // price 10 arrives as "10".
                                           JSONObject item = (JSONObject) arr.get(i);

                                          PurchaseItem purchase = new PurchaseItem();
                                          purchase.token = item.getString("token");
                                          purchase.date = item.getString("date");
                                          purchase.price = item.getString("price");
                                          purchase.id = item.getString("id");
                                          purchase.paymentDone = item.getString("payment_done");
                                          purchase.requestPayout = item.getString("request_payout");

                                          purchases.add(purchase);

                                       }

                                   }else{

                                       binding.productsRecyclerView.setVisibility(View.GONE);
                                       binding.emptyLayout.setVisibility(View.VISIBLE);
                                       BaseActivity.logDebug("viewpurchaseactivity", "else message "+message);

                                   }

                               }catch (JSONException e){

                                   binding.productsRecyclerView.setVisibility(View.GONE);
                                   binding.emptyLayout.setVisibility(View.VISIBLE);
                                   BaseActivity.logDebug("viewpurchaseactivity", "jsonexception  "+e.getMessage());
                               }


                            // Runs after every parsing outcome, so the adapter redraws whatever
                            // the list holds, from zero rows up to all parsed items.
                            dismissDialog();
                            adapter.notifyDataSetChanged();
                        }
                    });
        }catch (Exception e){

            Log.d("viewpurchaseactivity","exception: "+e.getMessage());
            dismissDialog();
            new DialogBuilder(this)
                    .setMessage(e.getMessage())
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            loadPurchases();
                        }
                    })
                    .show();
        }
}

    private void loadAds() {
        AdView adView = findViewById(R.id.admob_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

}
