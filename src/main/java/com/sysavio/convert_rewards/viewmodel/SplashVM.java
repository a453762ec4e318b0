/*
 * Splash-screen ViewModel that sets splashState to true three seconds after its owner reaches
 * ON_CREATE. The screen must call getSplashState before the delay ends, because that call is what
 * creates the LiveData the delayed task posts to.
 */
package com.sysavio.convert_rewards.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;

public class SplashVM extends AndroidViewModel implements LifecycleObserver {

    private MutableLiveData<Boolean> splashState;

    public SplashVM(Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getSplashState() {
        if (splashState == null) {
            splashState = new MutableLiveData<>();
        }
        return splashState;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void initHandler() {
        // The Handler uses the looper of the thread delivering ON_CREATE, and 3000 is the delay in
        // milliseconds. postValue delivers true to observers on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashState.postValue(true);
            }
        }, 3000);
    }

}
