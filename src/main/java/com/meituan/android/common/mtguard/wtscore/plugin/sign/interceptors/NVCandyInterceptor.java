/*
 * Signs requests for the NV network client. It reads the user agent, content type and headers,
 * chooses the POST, GET or other signing path, and, when a signed URI comes back, rebuilds the
 * request with that URL and adds each signature header. Request bodies come from an input stream,
 * so every path that reads the body rebuilds the request with a fresh ByteArrayInputStream over
 * the same bytes. A null signed URI sends the request as it stands, and an IOException becomes a
 * response with status -1.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import android.text.TextUtils;

import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.android.common.mtguard.utils.MTGUtils;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.core.AddSigUtils;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

public class NVCandyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) {
        try {
            Request request = chain.request();
            final Map<String, String> sigHeaders = new HashMap<>();
            // Passed to signing as the original headers for POST and other methods; the GET path
            // doesn't receive them.
            HashMap<String, String> requestHeaderMap = request.headers();
            //获取UA和ContentType
            String userAgent = request.headers().get("User-Agent");
            String contentType = request.headers().get("Content-Type");

            // The URL string is parsed with retrofit2's HttpUrl to obtain a java.net.URI for
            // signing.
            URI uri = HttpUrl.parse(request.url()).uri();
            URI requestUri = null;
            // Method matching ignores case, so "Post" and "POST" both take this branch.
            if (request.method().equalsIgnoreCase("post")) {
                Buffer tmpBuf = null;
                try {
                    tmpBuf = new Buffer();
                    tmpBuf.readFrom(request.input());
                    byte[] postBytes = tmpBuf.readByteArray();
                    requestUri = AddSigUtils.post(uri, postBytes, userAgent, contentType, sigHeaders, requestHeaderMap);
                    // 请求体已被读出，重新写回请求
                    request = request.newBuilder().input(new ByteArrayInputStream(postBytes)).build();
                } catch (Exception e) {
                    // 读取请求体失败时忽略
                } finally {
                    MTGUtils.safeClose(tmpBuf);
                }
            } else if (request.method().equalsIgnoreCase("get")) {
                requestUri = AddSigUtils.get(uri, userAgent, contentType, sigHeaders);
            } else {
                byte[] postBytes = null;
                // Content-Length decides whether a body is read. A missing or empty header means
                // no body, as do "0" or any negative value, and a non-numeric value is caught
                // below.
                String postContent = request.headers().get("Content-Length");
                boolean isPostContentLenZero = TextUtils.isEmpty(postContent);
                if (!isPostContentLenZero) {
                    try {
                        if (Long.parseLong(postContent) > 0) {
                            Buffer tmpBuf = null;
                            try {
                                tmpBuf = new Buffer();
                                tmpBuf.readFrom(request.input());
                                postBytes = tmpBuf.readByteArray();
                                request = request.newBuilder().input(new ByteArrayInputStream(postBytes)).build();
                            } catch (Exception e) {
                                // 读取请求体失败时忽略
                            } finally {
                                MTGUtils.safeClose(tmpBuf);
                            }
                        }
                    } catch (NumberFormatException e) {
                        // Content-Length非法时按无请求体处理
                    }
                }
                // postBytes stays null when there is no positive length or reading failed. The
                // method name is passed as received, and AddSigUtils upper-cases it.
                requestUri = AddSigUtils.other(uri, postBytes, userAgent, contentType, sigHeaders, request.method(), requestHeaderMap);
            }
            if (requestUri == null) {
                return chain.proceed(request);
            }
            // Re-creating the URI from its ASCII form percent-encodes any non-ASCII characters
            // before the URL string is built.
            URI uriToUrl = URI.create(requestUri.toASCIIString());
            URL signUrl = uriToUrl.toURL();
            String uriString = signUrl.toString();
            // 完成原始url的覆盖
            Request.Builder builder = request.newBuilder().url(uriString);
            // 完成签名相关header添加
            for (Map.Entry entry : sigHeaders.entrySet()) {
                String k = (String) entry.getKey();
                String v = (String) entry.getValue();
                builder.addHeaders(k, v);
            }

            // The request sent here carries the signed URL plus the added headers, and any body
            // stream rebuilt above.
            return chain.proceed(builder.build());
        } catch (IOException e) {
            // intercept declares no checked exceptions, so an IOException from URL conversion or
            // proceed is turned into a response instead of being thrown.
            return new Response.Builder().statusCode(-1).error(e).build();
        }
    }
}
