package com.sankuai.meituan.android.knb.http;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KNBDebugHelper;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class MockHostInterceptor implements Interceptor {
    static {
        com.meituan.android.paladin.b.a("650ff11c7525f31922f35bd703922d6a");
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        if (WebRequestHandler.mockEnabled) {
            HttpUrl httpUrl = original.a().n()
                .b("uuid", KNBDebugHelper.getInstance().getUuid()).c();

            HttpUrl.Builder builder = httpUrl.n()
                .b("appmock.sankuai.com");
            Request.Builder requestBuilder = original.h()
                .url(builder.c())
                .b("MKOriginHost", httpUrl.g())
                .b("MKScheme", httpUrl.c())
                .b("MKTunnelType", "http")
                .b("MKAppID", "10");
            if (httpUrl.h() != HttpUrl.a(httpUrl.c())) {
                requestBuilder.b("MKOriginPort", httpUrl.h() + "");
            }
            if (httpUrl.a().toString().contains("report.meituan.com")) {
                String unionid = KNBDebugHelper.getInstance().getUuid();
                if (!TextUtils.isEmpty(unionid)) {
                    requestBuilder.b("mkunionid", unionid);
                }
            }
            original = requestBuilder.b();
        }
        return chain.proceed(original);
    }
}
