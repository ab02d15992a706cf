/*
 * Maps each request kind to an HTTP call. Form POST, GET and multipart upload fill an encoded path
 * template and expect the ApiResponseExtend envelope with a JsonObject payload. Download takes a
 * full URL and returns the raw ResponseBody.
 */
package com.meituan.fd.xiaodai.adapter.jla;

import com.google.gson.JsonObject;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.Map;

/**
 * 服务接口
 */
interface Service {

    /**
     * encoded = true inserts the path verbatim so its slashes are not escaped; e.g. user/info
     * expands to the base URL followed by user/info.
     */
    @FormUrlEncoded
    @POST("{path}")
    Call<ApiResponseExtend<JsonObject>> post(@Path(encoded = true, value = "path") String url, @FieldMap Map<String, String> params);

    @GET("{path}")
    Call<ApiResponseExtend<JsonObject>> get(@Path(encoded = true, value = "path") String url, @QueryMap Map<String, String> params);

    @Multipart
    @POST("{path}")
    Call<ApiResponseExtend<JsonObject>> upload(@Path(encoded = true, value = "path") String url, @Part MultipartBody.Part file, @Part("fdSourceType") RequestBody thumb);

    @GET
    Call<ResponseBody> downloadFileWithUrl(@Url String fileUrl, @QueryMap Map<String, String> params);


}
