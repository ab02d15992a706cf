/*
 * Builds a Retrofit instance for one host, using the shared call factory, RxJava call adapters on
 * the io scheduler, the Doraemon Gson converters and a 10 MB response cache. getInstance
 * constructs a new factory object each time and returns only its Retrofit.
 */
package com.meituan.doraemon.net.retrofit;

import android.content.Context;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.cache.RetrofitCache;
import com.squareup.okhttp.t;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

/**
 * Retrofit2 工厂类
 */
public class DoraemonRetrofit2Factory {

    static {
        b.a("8c81b89cb92b8bac066855df9f1b87b6");
    }

    private Retrofit retrofit;

    public DoraemonRetrofit2Factory(Context context, String host) {
        t okHttpClient = new t();
        //超时 60 秒（该 client 未被使用）
        okHttpClient.b(60, TimeUnit.SECONDS);
        // A "/" is appended to host, so "api" becomes base URL "api/". The cache holds up to 10 *
        // 1024 * 1024 bytes in the "doraemon_responses" folder under the app cache directory.
        retrofit = new Retrofit.Builder()
                .baseUrl(host + "/")
                .callFactory(DoraemonCallFactory.getInstance(context))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(DoraemonGsonConverterFactory.create())
                .cache(new RetrofitCache(new File(context.getCacheDir(), "doraemon_responses"), 10 * 1024 * 1024))
                .build();
    }

    /**
     * Each call builds a fresh Retrofit with its own cache object over the same folder; only the
     * call factory is shared between them.
     */
    public static Retrofit getInstance(Context context, String host) {
        DoraemonRetrofit2Factory retrofit2Utils = new DoraemonRetrofit2Factory(context, host);
        return retrofit2Utils.retrofit;
    }
}
