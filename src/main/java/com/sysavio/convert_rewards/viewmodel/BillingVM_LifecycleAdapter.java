/*
 * Routes lifecycle events to BillingVM: ON_CREATE calls onCreate, ON_DESTROY calls onDestroy, and
 * every other event is ignored.
 */
package com.sysavio.convert_rewards.viewmodel;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class BillingVM_LifecycleAdapter implements GeneratedAdapter {
    final BillingVM mReceiver;

    BillingVM_LifecycleAdapter(BillingVM receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls flagged onAny return at once because BillingVM has no method bound to every event.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // A null logger lets the call run; otherwise approveCall decides, which stops the same
            // method from running twice for one event.
            if (!hasLogger || logger.approveCall("onCreate", 1)) {
                mReceiver.onCreate();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
            }
            return;
        }
    }
}
