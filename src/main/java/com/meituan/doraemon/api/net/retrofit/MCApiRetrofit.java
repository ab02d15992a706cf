/*
 * Wraps one Retrofit built for a base URL and serves the four generic request shapes of
 * MCApiRetrofitService by delegating to a Retrofit-generated proxy. Calls go through the shared
 * MCRawCallFactory, results come back as Call<JsonElement> through the RxJava call adapter and the
 * plain Gson converter, and each request method creates the service proxy again from mRetrofit.
 * The caller's interceptors are added in the given order, with an MCLogInterceptor added after
 * them.
 */
package com.meituan.doraemon.api.net.retrofit;

import android.content.Context;

import com.google.gson.JsonElement;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.net.interceptors.MCLogInterceptor;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MCApiRetrofit implements MCApiRetrofitService {

    private Retrofit mRetrofit;

    static {
        PaladinResources.record("f2543e783d7f77e9d24e85604984231f");
    }

    /**
     * Always builds a new instance; MCApiRetrofitManager caches them.
     */
    public static MCApiRetrofit getInstance(Context context, String baseUrl, List<Interceptor> interceptors) {
        return new MCApiRetrofit(context, baseUrl, interceptors);
    }

    private MCApiRetrofit(Context context, String baseUrl, List<Interceptor> interceptors) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(MCRawCallFactory.getInstance(context.getApplicationContext()).getCallFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        // Copying into a new list leaves the caller's list unchanged; a null or empty list is
        // allowed.
        List<Interceptor> allInterceptors = new ArrayList<>();
        if (interceptors != null && !interceptors.isEmpty()) {
            allInterceptors.addAll(interceptors);
        }
        // Added after all caller interceptors.
        allInterceptors.add(new MCLogInterceptor());

        builder.addInterceptors(allInterceptors);
        mRetrofit = builder.build();
    }

    @Override
    public Call<JsonElement> getRequest(Map<String, String> headers, String url, Map<String, Object> queries) {
        // Each call asks Retrofit to create the service proxy again and forwards the arguments
        // unchanged.
        return mRetrofit.create(MCApiRetrofitService.class).getRequest(headers, url, queries);
    }

    @Override
    public Call<JsonElement> postJsonRequest(Map<String, String> headers, String url, Map<String, Object> queries, Map<String, Object> obj) {
        return mRetrofit.create(MCApiRetrofitService.class).postJsonRequest(headers, url, queries, obj);
    }

    @Override
    public Call<JsonElement> postFormRequest(Map<String, String> headers, String url, Map<String, Object> queries, Map<String, Object> fields) {
        return mRetrofit.create(MCApiRetrofitService.class).postFormRequest(headers, url, queries, fields);
    }

    @Override
    public Call<JsonElement> postMultiPartRequest(Map<String, String> headers, String url, Map<String, Object> queries, List<MultipartBody.Part> parts) {
        return mRetrofit.create(MCApiRetrofitService.class).postMultiPartRequest(headers, url, queries, parts);
    }
}
