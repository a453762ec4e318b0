/*
 * ViewModel that, when constructed, asks the billing DAO for SKU details joined with their
 * purchases as LiveData. When its owner is destroyed, it clears the AppDatabase singleton.
 */
package com.sysavio.convert_rewards.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.OnLifecycleEvent;

import com.sysavio.convert_rewards.room.entity.SkuWithPurchases;
import com.sysavio.convert_rewards.room.database.AppDatabase;

import java.util.List;

public class ProductsAndPurchasesVM extends AndroidViewModel implements LifecycleObserver {

    private LiveData<List<SkuWithPurchases>> purchases;

    public ProductsAndPurchasesVM(Application application) {
        super(application);

        loadPurchases();
    }

    private void loadPurchases() {

        purchases = AppDatabase.getInstance(getApplication()).billingDao().getSkuDetailsWithPurchases();
    }

    /**
     * Runs only if the ViewModel was added as a lifecycle observer, as ViewPurchasesActivity does
     * in setupViews.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        AppDatabase.clearInstance();
    }
}
