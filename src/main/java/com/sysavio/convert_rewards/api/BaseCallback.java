/*
 * Turns Retrofit responses into two abstract outcomes: onSuccess with the parsed JSON object, and
 * onError with a status code and a user-facing message. Construction shows an optional progress
 * dialog and refuses to go on when the device is offline. onResponse reads the body and treats an
 * "error" flag of "true" or a non-success status as an error. Read or parse failures get a generic
 * message after a crash report is written, and onFailure maps transport exceptions to localized
 * messages.
 */
package com.sysavio.convert_rewards.api;

import okhttp3.ResponseBody;

import android.content.Context;

import retrofit2.Callback;

import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.util.LogUtils;
import com.sysavio.convert_rewards.util.NetworkUtils;
import com.sysavio.convert_rewards.util.ProgressDialog;
import com.sysavio.convert_rewards.view.activity.BaseActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCallback implements Callback<ResponseBody> {

	private Context context;

    public BaseCallback(Context context) throws Exception {
        this(context, null);
    }

    /**
     * Throws a checked Exception with the localized no-connection text when offline, so the caller
     * must catch it and never reaches enqueue with this callback.
     */
    public BaseCallback(Context context, ProgressDialog progressDialog) throws Exception {
        this.context  = context;
        if (progressDialog != null) {
            progressDialog.show();
        }
        if (!NetworkUtils.isNetworkConnected(this.context)){
            throw new Exception(this.context.getString(R.string.no_internet_connection));
        }
    }

    protected abstract void onSuccess(int ResultCode, JSONObject response);
    protected abstract void onError(int ResultCode, String error);

    @Override
    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
        String stringResp = null;
        try {

            JSONObject jResponse = null;

            // successful HTTP status
            if (response.isSuccessful()) {

                // The body stream can be read only once, so its text is kept in stringResp for
                // logging and for the crash report.
                stringResp = response.body().string();

                jResponse = new JSONObject(stringResp);
                LogUtils.log("Response", call.request().url().toString() + "\n"+jResponse.toString());
                // A missing "error" key makes getString throw JSONException, which lands in the
                // catch below and yields the generic error.
                if (jResponse.getString("error").equals("true")){
                    handleError(response.code(), jResponse);
                    return;
                }

                onSuccess(response.code(), jResponse);

            } else {
                stringResp = response.errorBody().string();

                // An empty error body leaves nothing to parse, so the HTTP reason phrase from the
                // raw response is reported instead.
                if (stringResp.isEmpty()) {
                    String message = response.raw().message();
                    LogUtils.log("Response", call.request().url().toString() + "\n"+message);

                    onError(response.code(), message);
                    return;
                }else if (response.code() == 500) {
                    // A 500 body is parsed only for logging, and the user sees the generic
                    // message; a non-JSON body falls into the catch instead.
                    JSONObject jObj = new JSONObject(stringResp);
                    LogUtils.log("Response", call.request().url().toString() + "\n"+jObj.toString());
                    onError(response.code(), context.getString(R.string.something_went_wrong));
                    return;
                }

                jResponse = new JSONObject(stringResp);
                LogUtils.log("Response", call.request().url().toString() + "\n"+jResponse.toString());

                handleError(response.code(), jResponse);

            }

        } catch (JSONException | IOException e) {
            e.printStackTrace();
            if (stringResp != null) {
                LogUtils.logMessage(stringResp);
            }

            BaseActivity.logDebug("Response", "exception: " + response.body());
            NetworkUtils.writeCrashReport(context,call,stringResp);
            onError(response.code(), context.getString(R.string.something_went_wrong));
        }

    }

    private void handleError(int resultCode, JSONObject jResponse) {
        // A 401 with no context returns without calling onError. Every other case, including a 401
        // when a context exists, reports the body's message, or an empty string when the body has
        // none.
        switch (resultCode){
            case 401:
                if (context == null){
                    return;
                }
                break;
        }
        onError(resultCode, jResponse.optString("message"));
    }

    @Override
    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable error) {
        LogUtils.log("Response", call.request().url().toString() + "\n"+error.toString());

        String errorMessage;
        if (NetworkUtils.isNetworkConnected(context)) {
            // These three are IOException subclasses, so they must be tested before the broader
            // IOException branch to get the server-connection message.
            if (error instanceof ConnectException || error instanceof SocketTimeoutException || error instanceof UnknownHostException) {
                errorMessage = context.getString(R.string.failed_to_connect_with_server);
            } else if (error instanceof IOException) {
                errorMessage = context.getString(R.string.no_internet_connection);
            } else {
                errorMessage = error.getMessage();
            }
        } else {
            errorMessage = context.getString(R.string.no_internet_connection);
        }
        // Code 0 tells onError that no HTTP response arrived.
        onError(0, errorMessage);
    }
}
