/*
 * Declares four generic endpoints whose address comes wholly from the @Url argument, each taking
 * headers and query parameters as maps and returning the raw reply as a JsonElement.
 */
package com.meituan.doraemon.api.net.retrofit;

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
    Call<JsonElement> getRequest(@HeaderMap Map<String, String> headers, @Url String url, @QueryMap Map<String, Object> queries);

    /**
     * The body map is written by the Retrofit's converter; in MCApiRetrofit that is
     * GsonConverterFactory, giving a JSON object.
     */
    @POST
    Call<JsonElement> postJsonRequest(@HeaderMap Map<String, String> headers, @Url String url, @QueryMap Map<String, Object> queries, @Body Map<String, Object> obj);

    /**
     * Sends the fields map as a form-encoded body.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> postFormRequest(@HeaderMap Map<String, String> headers, @Url String url, @QueryMap Map<String, Object> queries, @FieldMap Map<String, Object> fields);

    /**
     * Sends the given parts as one multipart body.
     */
    @Multipart
    @POST
    Call<JsonElement> postMultiPartRequest(@HeaderMap Map<String, String> headers, @Url String url, @QueryMap Map<String, Object> queries, @Part List<MultipartBody.Part> parts);
}
