/*
 * Builds diagnostic records for nvnetwork responses whose URL matches registered command ids, and
 * queues them for asynchronous reporting. handleNV asks CommandManager for the ids, takes either
 * the decoded body text or the error, and creates one Data record per id. Body extraction works on
 * the response's byte array and gunzips gzip bodies first. It gives up on responses with no body,
 * an unsupported Content-Encoding or charset, or content that looks binary. Header lookups are
 * case-insensitive scans of the header map.
 */
package com.meituan.android.common.holmes.network;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.android.common.holmes.CommandManager;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.paladin.PaladinResources;
import com.squareup.okhttp.MediaType;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

class NVUtils {

    static {
        PaladinResources.record("7ec959a1ed0a513abeb4a6167c422df5");
    }

    /**
     * Charset used when Content-Type is missing or names no charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int HTTP_CONTINUE = 100;

    /**
     * Every path returns the response it was given, which lets the Rx interceptor use this call as
     * a map step.
     */
    public static Response handleNV(Request request, Response response) {
        Set<String> ids = CommandManager.getIdsByUrl(request.url());
        // A null set means no command watches this URL, so nothing is collected or reported.
        if (ids == null) {
            return response;
        }
        List<Data> dataList = new ArrayList<>();
        List<Throwable> throwableList = new ArrayList<>();
        String responseContent = null;
        String message = null;
        if (response.isSuccess()) {
            // A failure while reading the body is recorded as an error rather than thrown, so the
            // response still flows back to the caller.
            try {
                responseContent = getResponseContent(request, response);
            } catch (Throwable t) {
                throwableList.add(t);
            }
        } else {
            // A failed response carries an error object: a Throwable becomes an error entry, and
            // anything else is kept as an info message through toString.
            Object error = response.error();
            if (error != null) {
                if (error instanceof Throwable) {
                    throwableList.add((Throwable) error);
                } else {
                    message = error.toString();
                }
            }
        }

        // Each id gets its own Data with the same code, body, errors and message. An empty set
        // leaves the list empty, but it is still passed to the reporter.
        for (String id : ids) {
            Data data = new Data(id, "network");
            data.setCode(response.statusCode());
            if (responseContent != null) {
                data.setResponse(responseContent);
            }
            for (Throwable t : throwableList) {
                data.addError(t);
            }
            if (message != null) {
                data.addInfo(message);
            }
            dataList.add(data);
        }
        Reporter.reportDataAsync(dataList);
        return response;
    }

    /**
     * Returns the body as text, or null when it is not worth reporting. IO errors from reading or
     * unzipping propagate to handleNV.
     */
    private static String getResponseContent(Request request, Response response) throws IOException {
        // The value is -1 when Content-Length is absent or not numeric.
        long length = contentLength(response.headers());
        if (!hasBody(request, response, length)) {
            return null;
        }
        if (!isBodyEncodedSupport(response.headers())) {
            return null;
        }
        Charset charset = UTF8;
        String contentType = getHeader(response.headers(), "Content-Type");
        // MediaType.parse returns null for an unparseable Content-Type, which leaves UTF-8 in
        // place.
        MediaType mediaType = contentType != null ? MediaType.parse(contentType) : null;
        if (mediaType != null) {
            try {
                charset = mediaType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                return null;
            }
        }
        Buffer buffer = new Buffer();
        BufferedSource source = null;
        try {
            // The whole result array is wrapped, decompressed through GzipSource when the encoding
            // is gzip, and drained into buffer. The finally block closes the source even if
            // reading fails.
            Source rawSource = Okio.source(new ByteArrayInputStream(response.result()));
            source = Okio.buffer("gzip".equalsIgnoreCase(getHeader(response.headers(), "Content-Encoding"))
                    ? new GzipSource(rawSource) : rawSource);
            source.readAll(buffer);
        } finally {
            if (source != null) {
                source.close();
            }
        }
        if (!isPlaintext(buffer)) {
            return null;
        }
        // A declared Content-Length of 0 yields null even if bytes were read, while -1 (unknown)
        // still returns the text.
        if (length != 0) {
            return buffer.readString(charset);
        }
        return null;
    }

    // Looks at up to 16 code points of the first 64 bytes for control characters.
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // The sample is capped at 64 bytes, so a 10-byte body copies all 10 and a 500-byte
            // body copies 64.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                // A multi-byte character cut off by the 64-byte limit makes readUtf8CodePoint
                // throw EOFException, which the catch turns into false.
                int codePoint = prefix.readUtf8CodePoint();
                // Tab, newline and carriage return are control characters but also whitespace, so
                // they pass. NUL or other control codes mark the body as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * Only an absent, identity or gzip encoding can be decoded here. Any other value, such as
     * deflate, skips the body.
     */
    private static boolean isBodyEncodedSupport(HashMap<String, String> headers) {
        String contentEncoding = getHeader(headers, "Content-Encoding");
        return contentEncoding == null ||
                contentEncoding.equalsIgnoreCase("identity") ||
                contentEncoding.equalsIgnoreCase("gzip");
    }

    /**
     * A HEAD response never has a body. Codes outside 100–199, other than 204 and 304, are assumed
     * to have one. For the excluded codes, a body counts only when a length is known or the
     * transfer is chunked: a 304 with Content-Length 12 gives true, and a 304 with neither gives
     * false.
     */
    private static boolean hasBody(Request request, Response response, long contentLength) {
        if (request.method().equals("HEAD")) {
            return false;
        }
        int responseCode = response.statusCode();
        if ((responseCode < HTTP_CONTINUE || responseCode >= 200)
                && responseCode != HttpURLConnection.HTTP_NO_CONTENT
                && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
            return true;
        }
        return contentLength != -1
                || "chunked".equalsIgnoreCase(getHeader(response.headers(), "Transfer-Encoding"));
    }

    /**
     * Scans the map linearly and compares names case-insensitively. Null headers or no match give
     * null.
     */
    private static String getHeader(HashMap<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }
        return null;
    }

    private static long contentLength(HashMap<String, String> headers) {
        return stringToLong(getHeader(headers, "Content-Length"));
    }

    /**
     * Null or non-numeric text becomes -1, the marker for an unknown length.
     */
    private static long stringToLong(String s) {
        if (s == null) return -1;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
