/*
 * Declares the two POST endpoints that ApiRequest chooses between, each taking its target through
 * @Url and its headers as a map, so one interface serves every path.
 */
package com.sysavio.convert_rewards.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

import java.util.HashMap;

public interface ApiService {

    // multipart POST to the given URL with headers and request body parts
    @POST
    @Multipart
    retrofit2.Call<ResponseBody> postMultipart(@Url String reqUrl,
                                              @HeaderMap HashMap<String, String> headers,
                                              @PartMap HashMap<String, RequestBody> formParams);

    // form-encoded POST to the given URL with headers and form fields
    @POST
    @FormUrlEncoded
    retrofit2.Call<ResponseBody> postForm(@Url String reqUrl,
                                         @HeaderMap HashMap<String, String> headers,
                                         @FieldMap HashMap<String, String> formParams);
}
