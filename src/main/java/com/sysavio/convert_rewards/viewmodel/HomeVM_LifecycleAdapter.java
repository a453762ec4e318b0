/*
 * Routes only ON_DESTROY to HomeVM.onDestroy; calls flagged onAny and all other events return
 * without calling anything.
 */
package com.sysavio.convert_rewards.viewmodel;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class HomeVM_LifecycleAdapter implements GeneratedAdapter {
    final HomeVM mReceiver;

    HomeVM_LifecycleAdapter(HomeVM receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // When a logger is supplied, approveCall keeps onDestroy from running twice for one
            // event.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
            }
            return;
        }
    }
}
