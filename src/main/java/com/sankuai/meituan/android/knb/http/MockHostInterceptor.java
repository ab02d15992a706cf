/*
 * OkHttp interceptor that acts only while WebRequestHandler.mockEnabled is set. It adds the debug
 * uuid as a query parameter, sends the request to a fixed mock host, and records the original
 * host, scheme and any non-default port in headers so the receiving side knows the real target.
 * With the flag off, the request passes through unchanged.
 */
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
            HttpUrl httpUrl = original.httpUrl().newBuilder()
                .setQueryParameter("uuid", KNBDebugHelper.getInstance().getUuid()).build();

            // httpUrl itself keeps the real host; only this new builder swaps it, which is why
            // MKOriginHost below still reads the original destination.
            HttpUrl.Builder builder = httpUrl.newBuilder()
                .host("appmock.sankuai.com");
            Request.Builder requestBuilder = original.newBuilder()
                .url(builder.build())
                .header("MKOriginHost", httpUrl.host())
                .header("MKScheme", httpUrl.scheme())
                .header("MKTunnelType", "http")
                .header("MKAppID", "10");
            // The port header is added only when the port differs from the scheme's default: 8080
            // on http is sent, but 443 on https is not.
            if (httpUrl.port() != HttpUrl.defaultPort(httpUrl.scheme())) {
                requestBuilder.header("MKOriginPort", httpUrl.port() + "");
            }
            if (httpUrl.url().toString().contains("report.meituan.com")) {
                String unionid = KNBDebugHelper.getInstance().getUuid();
                if (!TextUtils.isEmpty(unionid)) {
                    requestBuilder.header("mkunionid", unionid);
                }
            }
            original = requestBuilder.build();
        }
        return chain.proceed(original);
    }
}
