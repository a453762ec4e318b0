/*
 * Writes messages to Logcat at info or debug level; only logMessage uses the fixed class tag, the
 * others take the caller's tag.
 */
package com.sysavio.convert_rewards.util;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log used by the API and network code.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logMessage(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
