/*
 * Keeps one configured Retrofit client per base URL and forwards four generic request kinds to it.
 * getInstance looks in a size-limited cache keyed by base URL and builds a client only on a miss.
 * The constructor wires in the shared raw call factory, an RxJava call adapter, a Gson converter
 * and two interceptors. Each request method creates a service proxy from that client and returns
 * an unexecuted Call whose body is parsed as a JsonElement.
 */
package com.meituan.doraemon.net.retrofit;

import android.content.Context;
import android.util.LruCache;

import com.google.gson.JsonElement;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.net.interceptors.MTGuardInterceptor;
import com.meituan.doraemon.net.interceptors.PublicParametersInterceptor;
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
    /**
     * Holds at most MAX_SIZE clients. Adding a fifth distinct base URL evicts the least recently
     * used one, and a later request for the evicted URL builds a fresh client.
     */
    private static LruCache<String, MCApiRetrofit> mApiRetrofitCache;
    private Retrofit mRetrofit;

    private static final int MAX_SIZE = 4;   //最大内存,超过4个的时候就开始丢弃之前的内存

    static {
        b.a("9d7fa524e87920423b9081db41bcd9a7");
        mApiRetrofitCache = new LruCache<String, MCApiRetrofit>(MAX_SIZE);
    }

    public static MCApiRetrofit getInstance(Context context, String baseUrl) {
        MCApiRetrofit mcApiRetrofit = mApiRetrofitCache.get(baseUrl);
        if (mcApiRetrofit == null) {
            mcApiRetrofit = new MCApiRetrofit(context, baseUrl);
            mApiRetrofitCache.put(baseUrl, mcApiRetrofit);
        }

        return mcApiRetrofit;
    }

    private MCApiRetrofit(Context context, String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl)
                .callFactory(MCRawCallFactory.getInstance(context.getApplicationContext()).getCallFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        // Interceptors are listed guard first, then public parameters.
        List<Interceptor> interceptorList = new ArrayList<>();
        interceptorList.add(new MTGuardInterceptor());
        interceptorList.add(new PublicParametersInterceptor());

        builder.addInterceptors(interceptorList);

        mRetrofit = builder.build();
    }

    @Override
    public Call<JsonElement> getRequest(Map<String, String> headers, String url, Map<String, Object> queryParams) {
        // A new proxy is created on every call. The url argument replaces the path resolved
        // against the base URL, as Retrofit's @Url rule provides.
        return mRetrofit.create(MCApiRetrofitService.class).getRequest(headers, url, queryParams);
    }

    @Override
    public Call<JsonElement> postJsonRequest(Map<String, String> headers, String url, Map<String, Object> queryParams, Map<String, Object> bodyParams) {
        return mRetrofit.create(MCApiRetrofitService.class).postJsonRequest(headers, url, queryParams, bodyParams);
    }

    @Override
    public Call<JsonElement> postFormRequest(Map<String, String> headers, String url, Map<String, Object> queryParams, Map<String, Object> bodyParams) {
        return mRetrofit.create(MCApiRetrofitService.class).postFormRequest(headers, url, queryParams, bodyParams);
    }

    @Override
    public Call<JsonElement> postMultiPartRequest(Map<String, String> headers, String url, Map<String, Object> queryParams, List<MultipartBody.Part> partList) {
        return mRetrofit.create(MCApiRetrofitService.class).postMultiPartRequest(headers, url, queryParams, partList);
    }
}
