/*
 * Static helpers for checking connectivity and for attaching a receiver to system
 * connectivity-change broadcasts.
 */
package com.sysavio.convert_rewards.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Holds the result of the last isNetworkAvailable call that found a ConnectivityManager; it is
     * left unchanged when the manager is missing.
     */
    public static boolean connected = false;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            connected = info != null && info.isConnected();
            return connected;
        }
        return false;
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter =    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver,filter);

    }
    /**
     * Must be given the same receiver that was registered earlier; Android throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver){
        context.unregisterReceiver(receiver);
    }

}
