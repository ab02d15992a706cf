package com.sankuai.meituan.android.knb.http;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.q;
import com.squareup.okhttp.t;
import com.squareup.okhttp.v;

import java.io.IOException;

public class OkAppMockInterceptor implements q {
    private static final String DEFAULT_MOCK_HOST = "mock-host.example";

    static final String ORIGINAL_HOST_KEY = "MKOriginHost";

    static {
        b.a("650ff11c7525f31922f35bd703922d6a");
    }

    @Override
    public v intercept(q.a chain) throws IOException {
        t request = chain.request();
        // Requests are rewritten only while AppMockManager.enbale is set; otherwise they pass
        // through unchanged.
        if (AppMockManager.enbale) {
            final HttpUrl url = request.a().n()
                    .b("uuid", KNBWebManager.getEnvironment().getUUID()).c();
            final HttpUrl.Builder builder = url.n().b(DEFAULT_MOCK_HOST);
            // The original host and scheme travel as MK* headers because the target host is
            // replaced by DEFAULT_MOCK_HOST.
            final t.a newRequest = request.h().a(builder.c()).b(ORIGINAL_HOST_KEY, url.g())
                    .b("MKScheme", url.c())
                    .b("MKTunnelType", "http").b("MKAppID", "10");

            // 端口号不为默认值时添加
            if (url.h() != HttpUrl.a(url.c())) {
                newRequest.b("MKOriginPort", "" + url.h());
            }

            // This is a substring test, so the text matches anywhere in that string, not only in
            // the host.
            if (url.a().toString().contains("report-host.example")) {
                String mkunionid = KNBWebManager.getEnvironment().getUUID();
                // The header is left out when the UUID is null or empty.
                if (!TextUtils.isEmpty(mkunionid)) {
                    newRequest.b("mkunionid", mkunionid);
                }
            }
            request = newRequest.b();
        }
        return chain.proceed(request);
    }
}
