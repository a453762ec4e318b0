/*
 * Writes a plain-text report for a failed Retrofit call into the app's private files directory,
 * and checks whether any network is connected. writeCrashReport copies the request body into an
 * in-memory okio buffer, then writes the request URL, that body and the caller's exception text
 * into a file named after the current second. isNetworkConnected asks ConnectivityManager for
 * every known network, using getAllNetworkInfo below Lollipop and getAllNetworks from Lollipop on,
 * and returns true at the first one in state CONNECTED. Neither method keeps state between calls.
 */
package com.sysavio.convert_rewards.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.sysavio.convert_rewards.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Network helpers and API crash report writing.
 */
public class NetworkUtils {

    /**
     * Pattern to match IP with limits.
     */
    private static final Pattern IP_PATTERN = Pattern.compile(
            "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}" +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    public static void writeCrashReport(Context context, retrofit2.Call apiCall, String exception){
        try {
            // The target directory is <filesDir>/<app_name string>/ACR; mkdirs also creates the
            // app-name folder when it does not exist yet.
            File file = new File(context.getFilesDir(), context.getResources().getString(R.string.app_name) + "/ACR");
            if (!file.exists())
                file.mkdirs();
            // The body has to be serialised into a buffer before the writer opens, so that it can
            // be read back as UTF-8 text when the body section is written.
            okio.BufferedSink requestBody = new okio.Buffer();
            apiCall.request().body().writeTo(requestBody);
            // The file name uses day, English month abbreviation, year, an underscore and 24-hour
            // time to the second. Two reports in the same second get the same name, and FileWriter
            // truncates the earlier file.
            File reportFile = new File(file, TimeFormatter.formatTimestamp(System.currentTimeMillis() / 1000, "ddMMMyyyy_HHmmss") + ".txt");
            // try-with-resources closes the writer even when an append throws.
            try (FileWriter fileWriter = new FileWriter(reportFile)) {
                fileWriter.append("*****Created on : " + TimeFormatter.formatTimeOfDay(System.currentTimeMillis() / 1000) + "*****");
                fileWriter.append("\n\n*****Request Params*****");
                fileWriter.append("\n\n" + apiCall.request().url().toString());
                fileWriter.append("\n\n" + requestBody.buffer().readUtf8());
                fileWriter.append("\n\n*****Response*****\n\n");
                fileWriter.append(exception);
                fileWriter.flush();
            }
            // Logs the directory path, not the report file's path.
            LogUtils.log("API_Crash_Report_generated", file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.log("API_Crash_Report_generated", "exception: " + e.getMessage());
        }
    }

    /*
    * Checking intent internet connection current status
    * using of this method requires the
    * AccessNetworkState Permission.
    *
    * @params context
    * */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Both branches scan all networks rather than only the active one, so any connected
        // interface counts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (connectivityManager != null) {
                final NetworkInfo[] allNetworkInfos = connectivityManager.getAllNetworkInfo();
                if (allNetworkInfos != null) {
                    for (NetworkInfo ni : allNetworkInfos)
                        if (ni.getState() == NetworkInfo.State.CONNECTED) {
                            LogUtils.debug("Network", "NETWORK NAME: " + ni.getTypeName());
                            return true;
                        }
                }
            }
        } else {
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network mNetwork : networks) {
                networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    LogUtils.debug("Network", "NETWORK NAME: " + networkInfo.getTypeName());
                    return true;
                }
            }
        }
        // Reached when no network is CONNECTED, including when the list is empty.
        return false;
    }
}
