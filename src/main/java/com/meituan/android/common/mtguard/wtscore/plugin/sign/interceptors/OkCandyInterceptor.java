/*
 * Does the same signing as the OkHttp 3 interceptor, for the older com.squareup.okhttp client. The
 * content type comes from the body's media type or the header, all headers are copied into a map,
 * and the method picks the POST, GET or other signing path. A non-null signed URI replaces the URL
 * and the signature headers are appended; a null one sends the request unchanged. originalRequest
 * is reassigned on the POST path, so the later builder starts from the rebuilt body.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import android.text.TextUtils;

import com.meituan.android.common.mtguard.wtscore.plugin.sign.core.AddSigUtils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

public class OkCandyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Map<String, String> sigHeaders = new HashMap<>();
        final byte[] postBytes;
        //获取UA和ContentType
        String userAgent = originalRequest.header("User-Agent");

        // Stays empty only when the body has no media type; the Content-Type header is then tried,
        // and it may be null.
        String contentType = "";
        RequestBody requestBody = originalRequest.body();
        if (requestBody != null) {
            MediaType mediaType = requestBody.contentType();
            if (mediaType != null) {
                contentType = mediaType.toString();
            }
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = originalRequest.header("Content-Type");
        }
        Map<String, String> originalHeader = new HashMap<>();
        //将原始请求头置入originalHeader
        initOriginalHeaders(originalHeader, originalRequest);

        // OkHttp 2's Request exposes a java.net.URI directly, so no URL parsing is needed.
        URI uri = originalRequest.uri();
        URI requestUri;
        if (originalRequest.method().equalsIgnoreCase("post")) {
            Buffer tmpBuf = new Buffer();
            // A POST must have a body here, since body() is used without a null check.
            originalRequest.body().writeTo(tmpBuf);
            postBytes = tmpBuf.readByteArray();
            requestUri = AddSigUtils.post(uri, postBytes, userAgent, contentType, sigHeaders, originalHeader);
            // The buffered bytes replace the original body with the same content type, and the
            // builder at the end starts from this rebuilt request.
            originalRequest = originalRequest.newBuilder().post(RequestBody.create(originalRequest.body().contentType(), postBytes)).build();

        } else if (originalRequest.method().equalsIgnoreCase("get")) {
            postBytes = null;
            requestUri = AddSigUtils.get(uri, userAgent, contentType, sigHeaders);
        } else {
            // A missing body, a length of 0, or an unknown length of -1 leaves postBytes null.
            if (originalRequest.body() != null && originalRequest.body().contentLength() > 0) {
                Buffer tmpBuf = new Buffer();
                originalRequest.body().writeTo(tmpBuf);
                postBytes = tmpBuf.readByteArray();
            } else {
                postBytes = null;
            }
            // The method name goes through as received; AddSigUtils upper-cases it with
            // Locale.ROOT before setting it on the material.
            requestUri = AddSigUtils.other(uri, postBytes, userAgent, contentType, sigHeaders, originalRequest.method(), originalHeader);
        }
        if (requestUri == null) {
            return chain.proceed(originalRequest);
        }
        // toASCIIString percent-encodes non-ASCII characters before the URL is built.
        Request.Builder requestBuilder = originalRequest.newBuilder().url(URI.create(requestUri.toASCIIString()).toURL());
        for (Map.Entry entry : sigHeaders.entrySet()) {
            String k = (String) entry.getKey();
            String v = (String) entry.getValue();
            // addHeader appends, so an existing header with the same name is not replaced.
            requestBuilder = requestBuilder.addHeader(k, v);
        }
        Request sigRequest = requestBuilder.build();
        return chain.proceed(sigRequest);
    }

    /**
     * When a header repeats, the last value wins. For example, two Cookie headers "a=1" and "b=2"
     * leave only "b=2" in the map.
     */
    private void initOriginalHeaders(Map<String, String> dst, Request src) {
        int size = src.headers().size();
        for (int i = 0; i < size; i++) {
            dst.put(src.headers().name(i), src.headers().value(i));
        }
    }

}
