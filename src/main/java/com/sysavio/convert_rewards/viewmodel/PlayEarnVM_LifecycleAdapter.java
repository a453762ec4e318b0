/*
 * Forwards ON_DESTROY to PlayEarnVM.onDestroy and ignores onAny calls and every other event.
 */
package com.sysavio.convert_rewards.viewmodel;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class PlayEarnVM_LifecycleAdapter implements GeneratedAdapter {
    final PlayEarnVM mReceiver;

    PlayEarnVM_LifecycleAdapter(PlayEarnVM receiver) {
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
            // A null logger means the call runs unconditionally; otherwise approveCall decides,
            // preventing a duplicate call for the same event.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
            }
            return;
        }
    }
}
