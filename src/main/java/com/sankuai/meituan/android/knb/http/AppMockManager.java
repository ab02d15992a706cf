package com.sankuai.meituan.android.knb.http;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.meituan.android.paladin.b;
import com.squareup.okhttp.p;
import com.squareup.okhttp.s;
import com.squareup.okhttp.t;
import com.squareup.okhttp.u;
import com.squareup.okhttp.v;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AppMockManager {
    private static volatile s okHttpClient;

    static {
        b.a("8ba05bb1af5e7defabda1e58db07a15f");
    }

    /**
     * Written by DebugMod's AppMock toggle and read by OkAppMockInterceptor on every request.
     */
    public static boolean enbale = false;

    @TargetApi(21)
    public static WebResourceResponse getMockResponse(WebResourceRequest webResourceRequest) throws IOException {
        // WebResourceRequest exposes no body, so POST is not mocked. Null lets the WebView load it
        // normally.
        if ("post".equalsIgnoreCase(webResourceRequest.getMethod())) {
            return null;
        }
        s client = getOkHttpClient();
        final p.a headersBuilder = new p.a();
        if (webResourceRequest.getRequestHeaders() != null) {
            for (Map.Entry<String, String> entry : webResourceRequest.getRequestHeaders().entrySet()) {
                headersBuilder.a(entry.getKey(), entry.getValue());
            }
        }
        t request = new t.a()
                .a(headersBuilder.a())
                .a(webResourceRequest.getUrl().toString())
                .a(webResourceRequest.getMethod(), (u) null)
                .b();
        // Runs synchronously on the calling thread; IOException reaches the caller.
        v response = client.a(request).a();

        if (response != null && response.c()) {
            final p headers = response.f();
            final Map<String, String> resHead = new HashMap<>();
            final int len = headers.a();
            // Used when no Content-Type header is present. Parameters after ';' are dropped, e.g.
            // "text/html; charset=gbk" becomes "text/html", while the encoding is always reported
            // as UTF-8.
            String contentType = "text/plain";
            for (int i = 0; i < len; i++) {
                final String key = headers.a(i);
                final String value = headers.b(i);
                if ("Content-Type".equalsIgnoreCase(key) && !TextUtils.isEmpty(value)) {
                    int index = value.indexOf(";");
                    if (index > 0) {
                        contentType = value.substring(0, index);
                    } else {
                        contentType = value;
                    }
                }
                // Repeated header names keep only the last value.
                resHead.put(key, value);
            }
            WebResourceResponse webResourceResponse = new WebResourceResponse(contentType, "UTF-8", response.b(),
                    response.d(), resHead, response.g().c());
            return webResourceResponse;
        } else {
            return null;
        }
    }

    /**
     * Double-checked lazy init. The volatile field publishes a client whose interceptor was added
     * before the assignment.
     */
    public static s getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (AppMockManager.class) {
                if (okHttpClient == null) {
                    okHttpClient = new s();
                    okHttpClient.u().add(new OkAppMockInterceptor());
                }
            }
        }
        return okHttpClient;
    }
}
