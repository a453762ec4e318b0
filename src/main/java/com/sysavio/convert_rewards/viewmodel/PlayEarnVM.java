/*
 * Stateless ViewModel that observes a lifecycle; its ON_DESTROY handler has an empty body, so
 * destroying the owner has no effect here.
 */
package com.sysavio.convert_rewards.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

public class PlayEarnVM extends AndroidViewModel implements LifecycleObserver {

    public PlayEarnVM(Application application) {
        super(application);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }
}
