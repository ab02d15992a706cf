/*
 * Forwards each request with its URL rebuilt from a copy of the original through an HttpUrl
 * builder. The builder is built without changes, so the forwarded request targets the same address
 * as the incoming one.
 */
package com.meituan.doraemon.net.retrofit;

import com.meituan.android.paladin.b;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 重建请求 URL 后继续请求
 */
public class DoraemonApiRequestInterceptor implements Interceptor {
    static {
        b.a("7e818f5b76a7dbb1d54c96c408c0cfd6");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder newBuilder = request.httpUrl().newBuilder();
        Request.Builder builder = request.newBuilder();
        builder.url(newBuilder.build());
        return chain.proceed(builder.build());
    }
}
