/*
 * Store screen that lists the billing products saved in preferences through StoreAdapter, with a
 * banner ad below. The adapter also receives the Billing object from BillingVM. onCreate binds the
 * layout, loads the product list, then builds the view models and the adapter.
 */
package com.sysavio.convert_rewards.view.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.binding.StoreBinding;
import com.sysavio.convert_rewards.room.entity.SkuDetails;
import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;
import com.sysavio.convert_rewards.view.adapter.StoreAdapter;
import com.sysavio.convert_rewards.viewmodel.BillingVM;
import com.sysavio.convert_rewards.viewmodel.ProductsAndPurchasesVM;

import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends BaseActivity {
    private StoreBinding binding;
    private StoreAdapter adapter;
    private List<SkuDetails> products = new ArrayList<>();


    /**
     * Does nothing unless context is an AppCompatActivity, so calls from a service or application
     * context are ignored.
     */
    public static void start(Context context) {
        if (context instanceof AppCompatActivity) {
            Intent starter = new Intent(context, StoreActivity.class);
            context.startActivity(starter);
            applySlideTransition(context);
        }
    }

    private void setupToolbarAndViewModel() {
        setupToolbar((Toolbar) binding.toolbar.findViewById(R.id.toolbar), true, getString(R.string.store), (TextView) binding.toolbar.findViewById(R.id.tv_toolbar_title));

        // Obtain ViewModel for working with in-app purchases
        BillingVM
                billingVM = ViewModelProviders.of(this).get(BillingVM.class);

        ProductsAndPurchasesVM
                productsAndPurchasesVM = ViewModelProviders.of(this).get(ProductsAndPurchasesVM.class);

        // Register both view models as lifecycle observers
        getLifecycle().addObserver(productsAndPurchasesVM);
        getLifecycle().addObserver(billingVM);

        // The adapter keeps the products list passed here, so products must already hold the saved
        // list when this runs.
        adapter = new StoreAdapter(this, products, billingVM.getBilling());

        binding.recyclerView.setAdapter(adapter);
    }

    private void loadBannerAd() {
        AdView mAdView = (AdView) findViewById(R.id.admob_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // binding must be set first, because setupToolbarAndViewModel reads binding.toolbar and
        // binding.recyclerView.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_store);

        products.clear();
        // Replaces the list object rather than filling it, which is why the adapter is created
        // only afterwards.
        products = PremiumCustomerPrefs.getBillingProducts(this);

        loadBannerAd();
        setupToolbarAndViewModel();  // assigning viewmodel to recyclerview adapter
    }
}
