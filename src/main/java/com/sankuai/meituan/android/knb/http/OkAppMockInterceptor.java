/*
 * OkHttp interceptor that, while AppMockManager.enbale is true, sends every request to a fixed
 * mock host and records the original target in headers; otherwise the request passes through
 * unchanged.
 */
package com.sankuai.meituan.android.knb.http;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OkAppMockInterceptor implements Interceptor {
    private static final String DEFAULT_MOCK_HOST = "mock-host.example";

    static final String ORIGINAL_HOST_KEY = "MKOriginHost";

    static {
        b.a("650ff11c7525f31922f35bd703922d6a");
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (AppMockManager.enbale) {
            // The uuid parameter is added first, so the host, scheme and port read below come from
            // the original URL with that parameter.
            final HttpUrl url = request.httpUrl().newBuilder()
                    .addQueryParameter("uuid", KNBWebManager.getEnvironment().getUUID()).build();
            final HttpUrl.Builder builder = url.newBuilder().host(DEFAULT_MOCK_HOST);
            // header replaces any existing value of the same name, so an MKOriginHost already on
            // the request is overwritten.
            final Request.Builder newRequest = request.newBuilder().url(builder.build()).header(ORIGINAL_HOST_KEY, url.host())
                    .header("MKScheme", url.scheme())
                    .header("MKTunnelType", "http").header("MKAppID", "10");

            // 端口号不为默认值时添加
            if (url.port() != HttpUrl.defaultPort(url.scheme())) {
                // E.g. https on 8443 differs from the scheme default 443, so '8443' is sent; on
                // 443 the header is omitted.
                newRequest.header("MKOriginPort", "" + url.port());
            }

            // The check runs on the pre-rewrite URL, which still names the original host; the same
            // UUID is then sent again as mkunionid when it is not empty.
            if (url.url().toString().contains("report-host.example")) {
                String mkunionid = KNBWebManager.getEnvironment().getUUID();
                if (!TextUtils.isEmpty(mkunionid)) {
                    newRequest.header("mkunionid", mkunionid);
                }
            }
            request = newRequest.build();
        }
        return chain.proceed(request);
    }
}
