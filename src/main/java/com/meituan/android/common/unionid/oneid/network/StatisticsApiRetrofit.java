/*
 * Lazily builds one shared Retrofit client with a Gson converter and hands out POST and PUT calls
 * that send a body to a caller-given URL. The call factory is picked once, in the constructor: the
 * externally set one if present, otherwise the shared 30-second-timeout factory. So setCallFactory
 * must run before the first getInstance, or after release, to take effect. release clears both the
 * factory and the instance, so the next getInstance rebuilds with the default factory.
 */
package com.meituan.android.common.unionid.oneid.network;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * 与 Statistics 后端交互的 retrofit
 */
public class StatisticsApiRetrofit {
    private Retrofit retrofit;
    private static volatile StatisticsApiRetrofit sInstance;
    private static RawCall.Factory externalFactory = null;

    static {
        b.a("8491bc76c5469c4ece5c8d6aac58003c");
    }

    /**
     * Double-checked locking: the volatile field lets other threads see the fully built instance,
     * and the lock keeps two threads from each building one.
     */
    public static StatisticsApiRetrofit getInstance() {
        if (sInstance == null) {
            synchronized (StatisticsApiRetrofit.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsApiRetrofit();
                }
            }
        }

        return sInstance;
    }

    private StatisticsApiRetrofit() {
        retrofit = new Retrofit.Builder().baseUrl("http://api-unionid.example/unionid/")
                .callFactory(externalFactory != null ?  externalFactory : StatisticsCallFactory.getInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public Call<ResponseBody> postData(@Url String url, @Body RequestBody requestBody) {
        // A new service proxy is created on every call, and the returned Call does nothing until
        // it is executed or enqueued.
        return retrofit.create(ReportApiRetrofitService.class).postData(url, requestBody);
    }

    public Call<ResponseBody> putData(@Url String url, @Body RequestBody requestBody) {
        return retrofit.create(ReportApiRetrofitService.class).putData(url, requestBody);
    }

    public static void setCallFactory(RawCall.Factory factory) {
        externalFactory = factory;
    }

    public static void release() {
        externalFactory = null;
        sInstance = null;
    }
}
