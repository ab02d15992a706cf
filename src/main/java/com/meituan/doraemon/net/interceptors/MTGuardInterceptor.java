/*
 * Retrofit interceptor that adds a URL-encoded "siua" header, taken from MCEnviroment, whenever
 * that value is non-empty.
 */
package com.meituan.doraemon.net.interceptors;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.net.util.NetUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class MTGuardInterceptor implements Interceptor {
    static {
        b.a("c9110f16fb917a592b3f2359536f456b");
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        String siuaa = MCEnviroment.getSiua();
        // The request is rebuilt only when the header is added; otherwise the original request
        // goes on unchanged.
        if (!TextUtils.isEmpty(siuaa)) {
            builder.addHeader("siua", NetUtils.encodeURL(siuaa));
            request = builder.build();
        }
        return chain.proceed(request);
    }
}
