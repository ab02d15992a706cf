/*
 * Builds a Retrofit instance that parses XML and runs the given interceptor. Calls go through one
 * call factory shared by every RetrofitFactory in the process. That factory is created lazily
 * under a class lock. It pairs an OkHttp client with 60-second timeouts and a network service
 * built from the application context.
 */
package com.meituan.android.mss.net;

import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.meituan.android.mss.converterxml.XmlConverterFactory;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.ok3nv.Ok3NvCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class RetrofitFactory {
    private final Context appContext;
    private final Retrofit retrofit;

    /**
     * Declared volatile so that the double-checked creation in createCallFactory publishes a fully
     * built factory to other threads.
     */
    private static volatile RawCall.Factory sharedCallFactory;

    static {
        b.a("146750185b721ba4c948e26fd8099790");
    }

    private RawCall.Factory createCallFactory() {
        // Only the first instance's context is used; later instances reuse the factory, and their
        // contexts never reach it.
        if (sharedCallFactory == null) {
            synchronized (RetrofitFactory.class) {
                if (sharedCallFactory == null) {
                    final Ok3NvCallFactory ok3NvCallFactory = Ok3NvCallFactory
                            .create(createHttpClient(), createNetworkService(appContext));
                    // The flag is set before the factory is published, so every caller sees it
                    // already set.
                    ok3NvCallFactory.setUseNVNetwork(false);
                    sharedCallFactory = ok3NvCallFactory;
                }
            }
        }
        return sharedCallFactory;
    }

    private static NVDefaultNetworkService createNetworkService(Context context) {
        return new NVDefaultNetworkService.Builder(context).build();
    }

    private static OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    private RetrofitFactory(Context context, Interceptor interceptor) {
        this.appContext = context;

        // Every IMssService call passes a full @Url, which replaces this base; only a relative URL
        // would resolve against it.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://objectstore.example")
                .addConverterFactory(XmlConverterFactory.createDefault())
                .addInterceptor(interceptor)
                .callFactory(createCallFactory())
                .build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public static RetrofitFactory create(Context context, Interceptor interceptor) {
        // Taking the application context keeps an Activity from being held by the factory.
        return new RetrofitFactory(context.getApplicationContext(), interceptor);
    }
}
