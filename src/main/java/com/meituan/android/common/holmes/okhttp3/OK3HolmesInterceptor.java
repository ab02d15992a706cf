/*
 * Interceptor for the okhttp3 client that reports responses for URLs registered in CommandManager
 * once the call has proceeded. For each matching command id it builds a Data record with the
 * status code, the decoded body when it looks like plain text, and any error raised while reading
 * it. It then queues the list with Reporter asynchronously. The body is fully buffered and read
 * from a clone, so the response returned to the caller stays readable. Only the Content-Encoding
 * check decides whether the body is read at all.
 */
package com.meituan.android.common.holmes.okhttp3;

import android.support.annotation.Nullable;

import com.meituan.android.common.holmes.CommandManager;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.paladin.PaladinResources;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

public class OK3HolmesInterceptor implements Interceptor {
    static {
        PaladinResources.record("76d6881790d5df35eada9f372c97b438");
    }

    /**
     * Charset used when the body's content type names none.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        Response response = chain.proceed(request);
        // The lookup runs after proceed, so the request is always sent. A null set returns the
        // response untouched.
        Set<String> ids = CommandManager.getIdsByUrl(url);
        if (ids == null) {
            return response;
        }
        List<Data> dataList = new ArrayList<>();
        String responseContent = null;
        Throwable throwable = null;
        // Read failures become an error on each record rather than an exception, so the caller
        // still receives its response.
        try {
            responseContent = getResponseContent(response);
        } catch (Throwable t) {
            throwable = t;
        }
        // Every id gets its own record sharing the same code, body and error. An empty set still
        // sends an empty list to the reporter.
        for (String id : ids) {
            Data data = new Data(id, "network");
            data.setCode(response.code());
            if (responseContent != null) {
                data.setResponse(responseContent);
            }
            if (throwable != null) {
                data.addError(throwable);
            }
            dataList.add(data);
        }
        Reporter.reportDataAsync(dataList);
        return response;
    }

    @Nullable
    private String getResponseContent(Response response) throws IOException {
        ResponseBody body = response.body();
        // Read before the body is touched: -1 (unknown) still lets the text through at the end,
        // while 0 returns null.
        long contentLength = body.contentLength();
        if (!isBodyEncodedSupport(response.headers())) {
            return null;
        }
        BufferedSource source = body.source();
        // Requesting Long.MAX_VALUE loads the whole body into the source's buffer without
        // consuming it.
        source.request(Long.MAX_VALUE);
        // Work on a copy so the body stays readable for the caller.
        Buffer buffer = source.buffer().clone();
        Charset charset = UTF8;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                return null;
            }
        }

        // The clone's gzip bytes are inflated into a new buffer that replaces buffer. A bad stream
        // throws IOException, which intercept records.
        if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            Buffer gzipBuffer = new Buffer();
            BufferedSource gzipSource = null;
            try {
                gzipSource = Okio.buffer(new GzipSource(buffer));
                gzipSource.readAll(gzipBuffer);
                buffer = gzipBuffer;
            } finally {
                if (gzipSource != null) {
                    gzipSource.close();
                }
            }
        }

        if (!isPlaintext(buffer)) {
            return null;
        }

        if (contentLength != 0) {
            return buffer.readString(charset);
        }
        return null;
    }

    // Looks at up to 16 code points of the first 64 bytes for control characters.
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // The sample is capped at 64 bytes. An empty buffer copies nothing and counts as plain
            // text.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tab, newline and carriage return pass as whitespace, while NUL and other control
                // codes mark the body as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    private boolean isBodyEncodedSupport(Headers headers) {
        // Headers.get matches the name case-insensitively. An absent value counts as identity.
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding == null ||
                contentEncoding.equalsIgnoreCase("identity") ||
                contentEncoding.equalsIgnoreCase("gzip");
    }
}
