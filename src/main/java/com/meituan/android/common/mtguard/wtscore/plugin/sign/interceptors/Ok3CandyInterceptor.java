/*
 * Signs OkHttp 3 requests. It collects the user agent, a content type taken from the body's media
 * type or else the Content-Type header, and a copy of all headers, then signs through the POST,
 * GET or other path of AddSigUtils. When a signed URI comes back it replaces the URL and appends
 * each signature header; otherwise the request proceeds as it is. The POST path buffers the body
 * and rebuilds it from those bytes before sending.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.mtguard.wtscore.plugin.sign.core.AddSigUtils;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class Ok3CandyInterceptor implements Interceptor {

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> sigHeaders = new HashMap<>();
        final byte[] postBytes;
        //获取UA和ContentType
        String userAgent = request.header("User-Agent");
        // Starts empty so that a body without a media type falls back to the Content-Type header,
        // which may itself be null. A body typed "application/json; charset=utf-8" uses that
        // string.
        String contentType = "";
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            MediaType mediaType = requestBody.contentType();
            if (mediaType != null) {
                contentType = mediaType.toString();
            }
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = request.header("Content-Type");
        }
        Map<String, String> originalHeader = new HashMap<>();
        //将原始请求头置入originalHeader
        initOriginalHeaders(originalHeader, request);

        URI uri = request.url().uri();
        URI requestUri;
        if (request.method().equalsIgnoreCase("post")) {
            Buffer tmpBuf = new Buffer();
            // A POST must have a body here, since body() is used without a null check.
            request.body().writeTo(tmpBuf);
            postBytes = tmpBuf.readByteArray();
            requestUri = AddSigUtils.post(uri, postBytes, userAgent, contentType, sigHeaders, originalHeader);
            // The body is rebuilt from the buffered bytes with the same media type, so the request
            // sent carries exactly the bytes that were signed.
            request = request.newBuilder().post(RequestBody.create(request.body().contentType(), postBytes)).build();

        } else if (request.method().equalsIgnoreCase("get")) {
            postBytes = null;
            requestUri = AddSigUtils.get(uri, userAgent, contentType, sigHeaders);
        } else {
            // contentLength returns -1 for an unknown length. Such bodies, like empty ones, are
            // not read, and postBytes is null.
            if (request.body() != null && request.body().contentLength() > 0) {
                Buffer tmpBuf = new Buffer();
                request.body().writeTo(tmpBuf);
                postBytes = tmpBuf.readByteArray();
            } else {
                postBytes = null;
            }
            // The method name is passed as received; AddSigUtils upper-cases it with Locale.ROOT.
            requestUri = AddSigUtils.other(uri, postBytes, userAgent, contentType, sigHeaders, request.method(), originalHeader);
        }
        if (requestUri == null) {
            return chain.proceed(request);
        }
        // toASCIIString percent-encodes non-ASCII characters before the conversion to
        // java.net.URL.
        Request.Builder builder = request.newBuilder().url(URI.create(requestUri.toASCIIString()).toURL());
        for (Map.Entry entry : sigHeaders.entrySet()) {
            String k = (String) entry.getKey();
            String v = (String) entry.getValue();
            // addHeader appends, so a header already on the request with the same name is kept
            // alongside the signature value.
            builder = builder.addHeader(k, v);
        }
        return chain.proceed(builder.build());
    }

    /**
     * Repeated header names collapse to the last value, since the map holds one value per key.
     */
    private void initOriginalHeaders(Map<String, String> dst, Request src) {
        int size = src.headers().size();
        for (int i = 0; i < size; i++) {
            dst.put(src.headers().name(i), src.headers().value(i));
        }
    }

}
