/*
 * Each service run calls exactly one of these, and only if a callback is set.
 */
package com.sysavio.convert_rewards.util;

/**
 * Result of a push token request made through RegistrationIntentService.
 */
public interface TokenCallback {
    void onTokenReceived(String token);

    void onFailure();
}
