/*
 * Declares four generic endpoints whose path comes entirely from the caller's url argument. Each
 * takes caller headers and query parameters and yields the response body as a JsonElement. The
 * POST variants differ only in how the body is encoded: JSON through the Gson converter,
 * URL-encoded form fields, or multipart parts.
 */
package com.meituan.doraemon.net.retrofit;

import com.google.gson.JsonElement;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.List;
import java.util.Map;

public interface MCApiRetrofitService {
    @GET
    Call<JsonElement> getRequest(@HeaderMap Map<String, String> headers, @Url String url, @QueryMap Map<String, Object> queryParams);

    @POST
    Call<JsonElement> postJsonRequest(@HeaderMap Map<String, String> headers, @Url String url, @QueryMap Map<String, Object> queryParams, @Body Map<String, Object> bodyParams);

    /**
     * Entries of bodyParams become form fields instead of a JSON body.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> postFormRequest(@HeaderMap Map<String, String> headers, @Url String url, @QueryMap Map<String, Object> queryParams, @FieldMap Map<String, Object> bodyParams);

    /**
     * Each prebuilt part is sent as given.
     */
    @Multipart
    @POST
    Call<JsonElement> postMultiPartRequest(@HeaderMap Map<String, String> headers, @Url String url, @QueryMap Map<String, Object> queryParams, @Part List<MultipartBody.Part> partList);
}
