/*
 * Rewrites each outgoing request so that its URL carries the parameters added by
 * NetUtils.appendPublicParams, builds a new request from the original one, and passes it down the
 * chain.
 */
package com.meituan.doraemon.api.net.interceptors;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.utils.NetUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * 拦截器，主要给请求添加公共参数；
 */
public class PublicParametersInterceptor implements Interceptor {

    static {
        b.a("c1b566686b23ec45d9491fcdb8417e43");
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request original = chain.request();

        String url = NetUtils.appendPublicParams(original.url());

        Request.Builder builder = original.newBuilder()
                .url(url);

        Request request = builder.build();

        // The response to the rebuilt request is returned without changes.
        return chain.proceed(request);
    }
}
