/*
 * Home-screen ViewModel that turns button clicks into screen launches and clears the shared
 * database instance when its owner is destroyed. onClick serves as a click handler for the views
 * whose ids appear in its switch. Each case starts one activity through that activity's static
 * starter, passing the clicked view's Context. onDestroy runs only if the ViewModel is added as a
 * lifecycle observer.
 */
package com.sysavio.convert_rewards.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.OnLifecycleEvent;
import android.view.View;

import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.room.database.AppDatabase;
import com.sysavio.convert_rewards.view.activity.FeedbackActivity;
import com.sysavio.convert_rewards.view.activity.PaymentRecieved;
import com.sysavio.convert_rewards.view.activity.PlayEarnActivity;
import com.sysavio.convert_rewards.view.activity.RequestPayout;
import com.sysavio.convert_rewards.view.activity.StoreActivity;
import com.sysavio.convert_rewards.view.activity.ViewPurchasesActivity;

public class HomeVM extends AndroidViewModel implements LifecycleObserver {

    private LiveData<Boolean> isLoading;

    public HomeVM(Application application) {
        super(application);

        isLoading = new MutableLiveData<>();

        init();
    }

    private void init() {

    }

    /**
     * Creates the holder lazily if it is null, so the returned value is never null.
     */
    public LiveData<Boolean> getLoading() {
        if (isLoading == null)
            isLoading = new MutableLiveData<>();

        return isLoading;
    }

    /**
     * Ids not listed fall to default and do nothing. ViewPurchasesActivity.start opens its screen
     * only when the view's Context is an AppCompatActivity.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_buy_from_store:
                StoreActivity.start(v.getContext());
                break;

            case R.id.btn_request_payout:
                RequestPayout.start(v.getContext());
                break;

            case R.id.btn_view_your_purchases:
                ViewPurchasesActivity.start(v.getContext());
                break;

            case R.id.btn_feedback:
                FeedbackActivity.startFeedbackActivity(v.getContext());
                break;

            case R.id.btn_payment_recieved:
                PaymentRecieved.start(v.getContext());
                break;

            case R.id.btn_play:
                PlayEarnActivity.start(v.getContext());
                break;

            default:
                break;
        }
    }

    /**
     * ProductsAndPurchasesVM calls the same clearInstance on its own owner's destroy, so both
     * ViewModels reset one shared singleton.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        AppDatabase.clearInstance();
    }
}
