/*
 * ViewModel that owns a BillingHelper and writes the helper's results to the debug log through the
 * SkuCallback method onResult. The helper is created in the constructor and recreated whenever the
 * connectivity receiver sees the network available. Registration of that receiver is tied to
 * ON_CREATE; its removal, together with disconnecting the helper, is tied to ON_DESTROY. Callers
 * must add the ViewModel with getLifecycle().addObserver for either of these to happen.
 */
package com.sysavio.convert_rewards.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysavio.convert_rewards.billing.BillingHelper;
import com.sysavio.convert_rewards.billing.SkuCallback;
import com.sysavio.convert_rewards.network.NetworkUtil;
import com.sysavio.convert_rewards.view.activity.BaseActivity;

public class BillingVM extends AndroidViewModel implements LifecycleObserver, SkuCallback {

    private static final String TAG = BillingVM.class.getName();
    private BillingHelper billing;

    public BillingVM(Application application) {
        super(application);
        initBilling();
    }

    private void initBilling() {
        billing = new BillingHelper(this, getApplication());
    }

    @Override
    public void onResult(String message) {
        BaseActivity.logDebug(TAG, message);
    }

    /**
     * After a reconnect this returns a new instance, so callers should fetch it again rather than
     * keep an earlier reference.
     */
    public BillingHelper getBilling() {
        return billing;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {

        NetworkUtil.registerReceiver(getApplication(), connectivityReceiver);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {

        billing.disconnect();
        NetworkUtil.unregisterReceiver(getApplication(), connectivityReceiver);
    }

    // Recreates the billing helper once the network comes back
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (NetworkUtil.isNetworkAvailable(context)) {
                BaseActivity.logDebug(TAG, "Network Connected");
                initBilling();
            }
        }
    };
}
