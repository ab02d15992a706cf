/*
 * Lazily builds one process-wide RawCall.Factory over an OkHttp client with 5-second connect,
 * write and read timeouts, and hands the same object to every caller. An interceptor placed first
 * in the client's list runs the request and then rebuilds the response, copying the request's
 * Cache-Control header onto it when the request carried one. The context argument is not read by
 * this code.
 */
package com.meituan.doraemon.api.net.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class DoraemonCallFactory {
    /**
     * Volatile so that a thread passing the unlocked null check sees a fully built factory
     * published by another thread.
     */
    private static volatile RawCall.Factory sCallFactory;

    static {
        PaladinResources.record("8bb77ef60418f0d3a8873eebe15b6033");
    }

    public static RawCall.Factory getInstance(final Context context) {
        if (sCallFactory == null) {
            // Double-checked locking: the second null check inside the class lock stops two
            // threads that both saw null from each building a client.
            synchronized (DoraemonCallFactory.class) {
                if (sCallFactory == null) {
                    OkHttpClient okhttpClient = new OkHttpClient();

                    okhttpClient.setConnectTimeout(5L, TimeUnit.SECONDS);
                    okhttpClient.setWriteTimeout(5L, TimeUnit.SECONDS);
                    okhttpClient.setReadTimeout(5L, TimeUnit.SECONDS);
                    // Index 0 puts this interceptor ahead of any already in the client's list.
                    okhttpClient.interceptors().add(0,
                            new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Request originalRequest = chain.request();
                                    Response originalResponse = chain.proceed(originalRequest);

                                    // A non-empty request Cache-Control replaces whatever the
                                    // server sent, and the response's request is reset to the
                                    // original request object.
                                    if (!TextUtils.isEmpty(originalRequest.header("Cache-Control"))) {
                                        return originalResponse.newBuilder()
                                                .header("Cache-Control", originalRequest.header("Cache-Control"))
                                                .request(originalRequest)
                                                .build();
                                    } else {

                                        // Without a request Cache-Control the response passes
                                        // through with the server's own headers.
                                        return originalResponse.newBuilder()
                                                .build();
                                    }
                                }
                            }
                    );
                    sCallFactory = OkHttpCallFactory.create(okhttpClient);
                }
            }
        }
        return sCallFactory;
    }
}
