/*
 * Retrofit interceptor that passes each request URL through NetUtils.appendPublicParams and
 * forwards the rebuilt request down the chain.
 */
package com.meituan.doraemon.net.interceptors;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.net.util.NetUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class PublicParametersInterceptor implements Interceptor {
    static {
        b.a("8ea792caa54aef50e913639efbba8020");
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = NetUtils.appendPublicParams(request.url());
        request = request.newBuilder().url(url).build();
        return chain.proceed(request);
    }
}
