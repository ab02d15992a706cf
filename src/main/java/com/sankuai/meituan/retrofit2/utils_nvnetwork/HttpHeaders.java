package com.sankuai.meituan.retrofit2.utils_nvnetwork;

import java.util.Map;

/**
 * Reads headers of an NV network response, whose names may come in any case.
 */
public final class HttpHeaders {

    private HttpHeaders() {
    }

    /** The value of the header (name case ignored), or null. */
    public static String getHeader(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The Content-Length header as a number, or -1 when absent or not a number. */
    public static long contentLength(Map<String, String> headers) {
        String value = getHeader(headers, "Content-Length");
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
