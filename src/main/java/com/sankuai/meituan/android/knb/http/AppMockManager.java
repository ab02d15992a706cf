/*
 * Replays a WebView resource request through a shared OkHttp client, whose OkAppMockInterceptor
 * can redirect it, and wraps a successful reply as a WebResourceResponse. The static enbale flag
 * is read by that interceptor; getMockResponse itself does not check it. The client is built
 * lazily once and reused.
 */
package com.sankuai.meituan.android.knb.http;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.meituan.android.paladin.b;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AppMockManager {
    private static volatile OkHttpClient okHttpClient;

    static {
        b.a("8ba05bb1af5e7defabda1e58db07a15f");
    }

    public static boolean enbale = false;

    @TargetApi(21)
    public static WebResourceResponse getMockResponse(WebResourceRequest webResourceRequest) throws IOException {
        // POST requests return null at once; every rebuilt request carries a null body.
        if ("post".equalsIgnoreCase(webResourceRequest.getMethod())) {
            return null;
        }
        OkHttpClient client = getOkHttpClient();
        final Headers.Builder headersBuilder = new Headers.Builder();
        // Headers are copied one by one; with a null header map the request is sent without them.
        if (webResourceRequest.getRequestHeaders() != null) {
            for (Map.Entry<String, String> entry : webResourceRequest.getRequestHeaders().entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .headers(headersBuilder.build())
                .url(webResourceRequest.getUrl().toString())
                .method(webResourceRequest.getMethod(), (RequestBody) null)
                .build();
        // execute blocks the calling thread, and an IOException from it propagates to the caller.
        Response response = client.newCall(request).execute();

        if (response != null && response.isSuccessful()) {
            final Headers headers = response.headers();
            final Map<String, String> resHead = new HashMap<>();
            final int len = headers.size();
            // Content-Type is cut at the first ';', e.g. 'text/html; charset=utf-8' gives
            // 'text/html'; with no such non-empty header it stays text/plain. The encoding passed
            // on is always UTF-8, while every header is still copied whole into resHead.
            String contentType = "text/plain";
            for (int i = 0; i < len; i++) {
                final String key = headers.name(i);
                final String value = headers.value(i);
                if ("Content-Type".equalsIgnoreCase(key) && !TextUtils.isEmpty(value)) {
                    int index = value.indexOf(";");
                    if (index > 0) {
                        contentType = value.substring(0, index);
                    } else {
                        contentType = value;
                    }
                }
                resHead.put(key, value);
            }
            // The body stream is handed over unread, so the response is not closed on this path.
            WebResourceResponse webResourceResponse = new WebResourceResponse(contentType, "UTF-8", response.code(),
                    response.message(), resHead, response.body().byteStream());
            return webResourceResponse;
        } else {
            if (response != null) {
                // A non-success response has its body closed before null is returned, releasing
                // the connection.
                response.body().close();
            }
            return null;
        }
    }

    /**
     * Double-checked locking on the volatile field; the interceptor is added before the client is
     * published, so no thread sees a client without it.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (AppMockManager.class) {
                if (okHttpClient == null) {
                    OkHttpClient client = new OkHttpClient();
                    client.interceptors().add(new OkAppMockInterceptor());
                    okHttpClient = client;
                }
            }
        }
        return okHttpClient;
    }
}
