/*
 * Maps ON_CREATE to SplashVM.initHandler, so adding the ViewModel as an observer starts the splash
 * timer; onAny calls and other events are ignored.
 */
package com.sysavio.convert_rewards.viewmodel;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class SplashVM_LifecycleAdapter implements GeneratedAdapter {
    final SplashVM mReceiver;

    SplashVM_LifecycleAdapter(SplashVM receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // When a logger is supplied, approveCall prevents two timers from being started for
            // one event.
            if (!hasLogger || logger.approveCall("initHandler", 1)) {
                mReceiver.initHandler();
            }
            return;
        }
    }
}
