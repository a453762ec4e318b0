/*
 * BaseActivity wires it to the action button of a snackbar.
 */
package com.sysavio.convert_rewards.util;

/**
 * Called when the user asks to repeat a failed request.
 */
public interface RetryCallback {
    void onRetry();
}
