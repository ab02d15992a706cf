/*
 * Response body that wraps an already-open source. It answers content type and length from a given
 * header set rather than from the wire, so a body whose bytes were transformed can report metadata
 * that matches.
 */
package com.sankuai.meituan.mapsdk.mapcore.network;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class HeadersResponseBody extends ResponseBody {
    private final Headers headers;
    private final BufferedSource source;

    static {
        com.meituan.android.paladin.b.a("ba801462afe6f8173e941b730b975ede");
    }

    public HeadersResponseBody(Headers headers, BufferedSource source) {
        this.headers = headers;
        this.source = source;
    }

    @Override
    public MediaType contentType() {
        String contentType = this.headers.get("Content-Type");
        return contentType != null ? MediaType.parse(contentType) : null;
    }

    @Override
    public long contentLength() {
        return contentLengthOf(headers);
    }

    private static long contentLengthOf(Headers headers) {
        return parseContentLength(headers.get("Content-Length"));
    }

    /**
     * Null or non-numeric values such as "12a" give -1, which marks an unknown length, while "512"
     * gives 512. The interceptor's body check also calls this.
     */
    protected static long parseContentLength(String value) {
        if (value == null) {
            return -1;
        } else {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return -1L;
            }
        }
    }

    @Override
    public BufferedSource source() {
        return this.source;
    }
}
