/*
 * Retrofit2 interceptor that logs each call through MCLog.logan. After the chain returns, it
 * writes the request URL, method, headers and body under "MCRequest", then the response body under
 * "MCResponse". Logging happens only after proceed returns, so a request whose proceed throws is
 * never logged.
 */
package com.meituan.doraemon.api.net.interceptors;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class MCLogInterceptor implements Interceptor {
    static {
        PaladinResources.record("0f9d39a1a8cb5a818cab8f323000e3c2");
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request is sent first; the log shows the request this interceptor passed on, not any
        // changes made further down the chain.
        RawResponse response = chain.proceed(request);
        if (request != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("url=").append(request.url())
                    .append(",\n").append("method=").append(request.method())
                    .append(",\n").append("headers=").append(headers2Str(request.headers()))
                    .append(",\n").append("requestBody=").append(requestBody2Str(request.body()));
            MCLog.logan("MCRequest", builder.toString());
        }
        if(response != null) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // string() reads the body to its end, so the caller gets a body rebuilt from the
                // same bytes.
                String body = responseBody.string();
                StringBuilder builder = new StringBuilder();
                // The whole body is held in memory as one string for both the log and the rebuilt
                // response.
                builder.append("responseBody=" + body);
                MCLog.logan("MCResponse", builder.toString());
                response = new RawResponse.Builder(response).body(responseBody.newBuilder()
                        .soure(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).build()).build();
            }
        }
        return response;
    }

    /**
     * Produces, for example, "headers {A=1, B=2, }", keeping the trailing separator; a null or
     * empty list gives "headers {}".
     */
    private String headers2Str(List<Header> headerList) {
        StringBuilder builder = new StringBuilder();
        builder.append("headers {");
        if (headerList != null && !headerList.isEmpty()) {
            for (Header header : headerList) {
                builder.append(header.getName()).append("=").append(header.getValue()).append(", ");
            }
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Writes the body into memory with writeTo and decodes it with the platform default charset; a
     * null body or a write failure gives "".
     */
    private String requestBody2Str(RequestBody body) {
            if (body != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                body.writeTo(baos);
                return baos.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

}
