/*
 * Builds a new Retrofit on each getInstance call, with nothing cached between calls. Calls go
 * through the shared DoraemonCallFactory, RxJava results are subscribed on the io scheduler,
 * bodies use DoraemonGsonConverterFactory, and responses are cached in a doraemon_responses
 * directory under the app cache dir with a limit of 10485760 bytes, which is 10 × 1024 × 1024.
 */
package com.meituan.doraemon.api.net.retrofit;

import android.content.Context;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.cache.RetrofitCache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public class DoraemonRetrofit2Factory {
    private Retrofit retrofit;

    static {
        PaladinResources.record("9b48712f2675beb4017fbecc72073daf");
    }

    public static Retrofit getInstance(Context context, String baseUrl) {
        DoraemonRetrofit2Factory doraemonRetrofit2Factory = new DoraemonRetrofit2Factory(
                context, baseUrl);
        return doraemonRetrofit2Factory.retrofit;
    }

    public DoraemonRetrofit2Factory(Context context, String baseUrl) {

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(60L, TimeUnit.SECONDS);

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .callFactory(DoraemonCallFactory.getInstance(context))
                .addCallAdapterFactory(
                        RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io())
                )
                .addConverterFactory(
                        DoraemonGsonConverterFactory.create()
                )
                .cache(new RetrofitCache(new File(context.getCacheDir(), "doraemon_responses"),
                        10485760L));

        retrofit = builder.build();

    }

}
