package com.sysavio.convert_rewards.api;

import a.aa;
import a.ac;
import a.u;
import a.w;

import android.content.Context;

import c.m;

import com.sysavio.convert_rewards.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiRequest {

    private Context context;
    private HashMap<String, String> fields = new HashMap<>();
    private HashMap<String, File> files = new HashMap<>();
    private HashMap<String, String> headers = new HashMap<>();
    private String baseUrl;
    private String url;


    private c.b_2<ac> call;

    public ApiRequest(Context context) {
        this.context = context;
    }

    private c.b_2<ac> buildCall() {
        HashMap<String, aa> formParams = new HashMap<>();
        for (Map.Entry<String, File> entry : files.entrySet()) {

            formParams.put(entry.getKey() + "\"; filename=\"" + entry.getValue().getName(),aa.a(u.a("multipart/form-data"), entry.getValue()));

        }
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            formParams.put(entry.getKey(), aa.a(u.a("multipart/form-data"), entry.getValue()));
        }
        w newHttpClient = new w.a_2()
                .a(60, TimeUnit.SECONDS)
                .b(60, TimeUnit.SECONDS)
                .c(60, TimeUnit.SECONDS)
                .a();

        ApiService apiService = new m.a_2()
                .a(baseUrl != null ? baseUrl : "http://api.example/")
                .a(newHttpClient)
                .a(c.a.a.a_2.a())
                .a()
                .a(ApiService.class);
        if (formParams.size() > 0) {
            //multipart
            return apiService.postMultipart(url, headers, formParams);
        } else {
            return apiService.postForm(url, headers, fields);
        }
    }

    public static ApiRequest create(Context context) {
        return new ApiRequest(context);
    }

    public ApiRequest enqueue(BaseCallback baseCallback){

        call = buildCall();
        call.a(baseCallback);

        return this;

    }

    public ApiRequest setUrl(String url){
        this.url = url;
        LogUtils.log("URL", "http://api.example/" + url);
        return this;
    }

    public ApiRequest setParams(HashMap<String, String> fields) {
        this.fields = fields;
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            LogUtils.log("params", entry.getKey() + "\t" + entry.getValue());
        }

        return this;
    }
}
