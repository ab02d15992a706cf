/*
 * Serves WebView resource requests through one shared OkHttp client, so they pass through
 * MockHostInterceptor. handleRequest copies the request's method, URL and headers into an OkHttp
 * call, runs it synchronously and wraps a successful reply as a WebResourceResponse. A null result
 * means this path produced no response. The client is built once with the interceptor attached,
 * and mockEnabled is the switch that the interceptor reads.
 */
package com.sankuai.meituan.android.knb.http;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WebRequestHandler {
    /**
     * Read by MockHostInterceptor on each request to decide whether to redirect it.
     */
    public static boolean mockEnabled = false;
    private static volatile OkHttpClient client;

    static {
        com.meituan.android.paladin.b.a("8ba05bb1af5e7defabda1e58db07a15f");
    }

    @TargetApi(21)
    public static WebResourceResponse handleRequest(WebResourceRequest webResourceRequest) throws IOException {
        // WebResourceRequest exposes no request body to forward, so POST requests get null at
        // once.
        if ("post".equalsIgnoreCase(webResourceRequest.getMethod())) {
            return null;
        }
        OkHttpClient client = getClient();
        Headers.Builder headersBuilder = new Headers.Builder();
        if (webResourceRequest.getRequestHeaders() != null) {
            for (Map.Entry<String, String> entry : webResourceRequest.getRequestHeaders()
                    .entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        // Runs on the calling thread with a null body; an IOException from execute propagates to
        // the caller.
        Response response = client.newCall(
                new Request.Builder().headers(headersBuilder.build()).url(webResourceRequest.getUrl().toString()).method(webResourceRequest.getMethod(), (RequestBody) null).build())
                .execute();
        // For a status outside 200-299, the body is closed to release the connection before
        // returning null.
        if (response == null || !response.isSuccessful()) {
            if (response != null && response.body() != null) {
                response.body().close();
            }
            return null;
        }
        Headers headers = response.headers();
        Map<String, String> responseHeaders = new HashMap<>();
        String mimeType = "text/plain";
        int count = headers.size();
        int i = 0;
        // Copies every header into responseHeaders while tracking the MIME type, and builds the
        // response once i reaches count. The last non-empty Content-Type seen wins, and without
        // one the type stays text/plain.
        while (true) {
            String currentMimeType = mimeType;
            if (i >= count) {
                return new WebResourceResponse(currentMimeType, "UTF-8", response.code(), response.message(), responseHeaders, response.body().byteStream());
            }
            String name = headers.name(i);
            String value = headers.value(i);
            if ("Content-Type".equalsIgnoreCase(name) && !TextUtils.isEmpty(value)) {
                // Parameters after ';' are dropped, so "text/html; charset=gbk" gives "text/html".
                // A value starting with ';' has indexOf 0 and is kept whole. The encoding passed
                // on is always UTF-8.
                int indexOf = value.indexOf(";");
                mimeType = indexOf > 0 ? value.substring(0, indexOf) : value;
            } else {
                mimeType = currentMimeType;
            }
            // HashMap keys are unique, so a header that appears more than once keeps only its last
            // value.
            responseHeaders.put(name, value);
            i++;
        }
    }

    public static OkHttpClient getClient() {
        // Double-checked creation on the volatile field, so only one client, and one interceptor,
        // is ever installed.
        if (client == null) {
            synchronized (WebRequestHandler.class) {
                if (client == null) {
                    OkHttpClient c = new OkHttpClient();
                    c.interceptors().add(new MockHostInterceptor());
                    client = c;
                }
            }
        }
        return client;
    }
}
