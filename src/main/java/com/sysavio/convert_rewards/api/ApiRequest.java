/*
 * Builds and sends one POST request through Retrofit from values gathered by chained setters.
 * Callers set the relative URL, text fields and files, then call enqueue. Only then does enqueue
 * build a fresh OkHttp client and Retrofit service and pick the multipart or form-encoded endpoint
 * of ApiService. The response goes to a BaseCallback, which parses it and reports success or
 * error.
 */
package com.sysavio.convert_rewards.api;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.sysavio.convert_rewards.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiRequest {

    private Context context;
    /**
     * These start empty so a request with no params or files still builds; the setters replace
     * these maps outright rather than merging into them.
     */
    private HashMap<String, String> fields = new HashMap<>();
    private HashMap<String, File> files = new HashMap<>();
    private HashMap<String, String> headers = new HashMap<>();
    private String baseUrl;
    private String url;


    private retrofit2.Call<ResponseBody> call;

    public ApiRequest(Context context) {
        this.context = context;
    }

    private retrofit2.Call<ResponseBody> buildCall() {
        HashMap<String, RequestBody> formParams = new HashMap<>();
        for (Map.Entry<String, File> entry : files.entrySet()) {

            // Appending the quote-delimited filename to the key makes Retrofit's part header read
            // name="key"; filename="name", so key avatar with file a.jpg gives a part named avatar
            // that carries filename a.jpg.
            formParams.put(entry.getKey() + "\"; filename=\"" + entry.getValue().getName(),RequestBody.create(MediaType.parse("multipart/form-data"), entry.getValue()));

        }
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // Fields go into the same map, so formParams is empty only when both files and fields
            // are empty, and a request with fields alone is still sent as multipart.
            formParams.put(entry.getKey(), RequestBody.create(MediaType.parse("multipart/form-data"), entry.getValue()));
        }
        OkHttpClient newHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        ApiService apiService = new Retrofit.Builder()
                .baseUrl(baseUrl != null ? baseUrl : "http://api.example/")
                .client(newHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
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

        // The call is built here, so every setter must run before enqueue; setter calls made
        // afterwards do not change the request already sent.
        call = buildCall();
        call.enqueue(baseCallback);

        return this;

    }

    public ApiRequest setUrl(String url){
        this.url = url;
        LogUtils.log("URL", "http://api.example/" + url);
        return this;
    }

    public ApiRequest setFiles(HashMap<String, File> files) {
        this.files = files;
        for (Map.Entry<String, File> entry : files.entrySet()) {
            LogUtils.log("files", entry.getKey() + "\t" + entry.getValue().getPath());
        }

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
