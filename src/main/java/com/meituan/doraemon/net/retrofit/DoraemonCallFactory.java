/*
 * Lazily creates one shared raw call factory for Retrofit from a builder set with three 5-second
 * timeouts and a Cache-Control interceptor. Double-checked locking on the class guarantees that
 * concurrent first callers build it once. Every later call returns that same instance.
 */
package com.meituan.doraemon.net.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.squareup.okhttp.q;
import com.squareup.okhttp.t;
import com.squareup.okhttp.u;
import com.squareup.okhttp.w;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * RetrofitCall 工厂类
 */
public class DoraemonCallFactory {

    /**
     * Declared volatile so that a thread seeing a non-null value at the unlocked check also sees
     * the fully built factory.
     */
    private static volatile RawCall.Factory sCallFactory;

    static {
        b.a("425a76e19fa1671db20849bceac7cf65");
    }

    public static RawCall.Factory getInstance(Context context) {
        // The unlocked check keeps calls after the first cheap. The second check inside the lock
        // stops two threads that both saw null from each building a factory. Calls after the first
        // return the cached factory whatever Context they pass.
        if (sCallFactory == null){
            synchronized (DoraemonCallFactory.class) {
                if (sCallFactory == null) {
                    t builder = new t();
                    //设置链接超时，读取超时，写入超时时间5秒
                    builder.a(5, TimeUnit.SECONDS);
                    builder.c(5, TimeUnit.SECONDS);
                    builder.b(5, TimeUnit.SECONDS);
                    //请求带有 Cache-Control 时，将其写入响应头
                    builder.v().add(0, new q() {
                        @Override
                        public w intercept(a chain) throws IOException {
                            u request = chain.request();
                            w response = chain.proceed(request);
                            if (!TextUtils.isEmpty(request.a("Cache-Control"))) {
                                return response.h().a("Cache-Control", request.a("Cache-Control")).a(request).a();
                            } else {
                                return response.h().a();
                            }
                        }
                    });
                    sCallFactory = OkHttpCallFactory.create(builder);
                }
            }
        }
        return sCallFactory;
    }
}
