/*
 * Lifecycle dispatcher for ProductsAndPurchasesVM: ON_DESTROY calls onDestroy, and anything else
 * returns at once.
 */
package com.sysavio.convert_rewards.viewmodel;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class ProductsAndPurchasesVM_LifecycleAdapter implements GeneratedAdapter {
    final ProductsAndPurchasesVM mReceiver;

    ProductsAndPurchasesVM_LifecycleAdapter(ProductsAndPurchasesVM receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        // With ViewPurchasesActivity as owner, this branch runs once when that activity is
        // destroyed, subject to approveCall when a logger is present.
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
            }
            return;
        }
    }
}
