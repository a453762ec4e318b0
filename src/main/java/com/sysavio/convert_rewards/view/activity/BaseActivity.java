/*
 * Subclasses call these helpers from their own screens. The progress dialog is created lazily and
 * reused, so every request on a screen shows and dismisses the same instance.
 */
package com.sysavio.convert_rewards.view.activity;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.util.LogUtils;
import com.sysavio.convert_rewards.util.ProgressDialog;
import com.sysavio.convert_rewards.util.RetryCallback;

/**
 * Base of every screen: slide transitions, one progress dialog per screen, snackbars and the
 * toolbar set-ups.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * True while the drawer shown by the menu button is visible.
     */
    protected boolean menuRevealed;
    private ProgressDialog defaultDialog;

    public static void applySlideTransition(Context context) {
        // Only an Activity can set a transition, so other contexts are ignored; call it right
        // after startActivity or finish.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    public static void logDebug(String tag, String message) {
        LogUtils.debug(tag, message);
    }

    public ProgressDialog getDefaultDialog() {
        // Built on first use with a null message, so it shows the layout's own text.
        if (defaultDialog == null) {
            defaultDialog = new ProgressDialog(this, null);
        }
        return defaultDialog;
    }

    public void dismissDialog() {
        // Does nothing when the dialog was never made or is not showing.
        if (defaultDialog != null && defaultDialog.isShowing()) {
            defaultDialog.dismiss();
        }
    }

    private Snackbar makeSnackbar(View view, String message, int duration) {
        // A null view falls back to the activity's content view.
        return Snackbar.make(view != null ? view : findViewById(android.R.id.content), message, duration);
    }

    public void showSnackbar(View view, String message, int duration) {
        makeSnackbar(view, message, duration).show();
    }

    public void showSnackbarWithAction(View view, String message, int duration, String action, final RetryCallback callback) {
        makeSnackbar(view, message, duration).setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRetry();
            }
        }).show();
    }

    public void setupToolbar(Toolbar toolbar, boolean back, String title, TextView titleView) {
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden, and the text goes to titleView instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(title);
        if (back) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The back arrow finishes the screen rather than navigating up.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setupMenuToolbar(Toolbar toolbar, final View reveal, String title, TextView titleView) {
        // back is false here, so the menu icon's listener below is the only navigation action.
        setupToolbar(toolbar, false, title, titleView);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reveal.setVisibility(View.VISIBLE);
                menuRevealed = true;
            }
        });
    }

    public void hideMenuReveal(View reveal) {
        // Only hides the view; menuRevealed keeps its value, so callers must clear it themselves.
        reveal.setVisibility(View.GONE);
    }
}
