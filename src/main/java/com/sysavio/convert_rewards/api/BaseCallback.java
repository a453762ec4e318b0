package com.sysavio.convert_rewards.api;

import a.ac;

import android.content.Context;

import c.d;

import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.util.LogUtils;
import com.sysavio.convert_rewards.util.NetworkUtils;
import com.sysavio.convert_rewards.util.ProgressDialog2;
import com.sysavio.convert_rewards.view.activity.BaseActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCallback implements d<ac> {

	private Context context;

    public BaseCallback(Context context) throws Exception {
        this(context, null);
    }

    public BaseCallback(Context context, ProgressDialog2 progressDialog) throws Exception {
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
    public void a(c.b_2<ac> call, c.l<ac> response) {
        String stringResp = null;
        try {

            JSONObject jResponse = null;

            // successful HTTP status
            if (response.c()) {

                stringResp = response.d().e();

                jResponse = new JSONObject(stringResp);
                LogUtils.log("Response", call.c().a().toString() + "\n"+jResponse.toString());
                if (jResponse.getString("error").equals("true")){
                    handleError(response.b(), jResponse);
                    return;
                }

                onSuccess(response.b(), jResponse);

            } else {
                stringResp = response.e().e();

                if (stringResp.isEmpty()) {
                    String message = response.a().d();
                    LogUtils.log("Response", call.c().a().toString() + "\n"+message);

                    onError(response.b(), message);
                    return;
                }else if (response.b() == 500) {
                    JSONObject jObj = new JSONObject(stringResp);
                    LogUtils.log("Response", call.c().a().toString() + "\n"+jObj.toString());
                    onError(response.b(), context.getString(R.string.something_went_wrong));
                    return;
                }

                jResponse = new JSONObject(stringResp);
                LogUtils.log("Response", call.c().a().toString() + "\n"+jResponse.toString());

                handleError(response.b(), jResponse);

            }

        } catch (JSONException | IOException e) {
            e.printStackTrace();
            if (stringResp != null) {
                LogUtils.logMessage(stringResp);
            }

            BaseActivity.logDebug("Response", "exception: " + response.d());
            NetworkUtils.writeCrashReport(context,call,stringResp);
            onError(response.b(), context.getString(R.string.something_went_wrong));
        }

    }

    private void handleError(int resultCode, JSONObject jResponse) {
        switch (resultCode){
            case 401:
                if (context != null){
                    return;
                }
                break;
        }
        onError(resultCode, jResponse.optString("message"));
    }

    @Override
    public void a(c.b_2<ac> call, Throwable error) {
        LogUtils.log("Response", call.c().a().toString() + "\n"+error.toString());

        String errorMessage;
        if (NetworkUtils.isNetworkConnected(context)) {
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
        onError(0, errorMessage);
    }
}
