package com.meituan.doraemon.net.retrofit;

import com.meituan.android.paladin.b;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.q;
import com.squareup.okhttp.u;
import com.squareup.okhttp.w;

import java.io.IOException;

/**
 * 重建请求 URL 后继续请求
 */
public class DoraemonApiRequestInterceptor implements q {
    static {
        // This call takes only a fixed string constant; nothing in this class reads a result from
        // it.
        b.a("7e818f5b76a7dbb1d54c96c408c0cfd6");
    }

    @Override
    public w intercept(a chain) throws IOException {
        u request = chain.request();
        // The request that proceeds is built from builders taken from the incoming request.
        HttpUrl.Builder newBuilder = request.a().n();
        u.a builder = request.i();
        builder.a(newBuilder.c());
        return chain.proceed(builder.b());
    }
}
