package com.dianping.utils;

import android.net.Uri;

/**
 * Builds a request URL from a base, path parts and query parameters.
 */
public class RequestUrlBuilder {

    private final Uri.Builder builder;

    private RequestUrlBuilder(String baseUrl) {
        builder = Uri.parse(baseUrl).buildUpon();
    }

    public static RequestUrlBuilder createBuilder(String baseUrl) {
        return new RequestUrlBuilder(baseUrl);
    }

    /**
     * Adds a path ("merchant/index/config.mp" adds both segments); a query written after it
     * ("x.mp?pageid=1", its values already encoded) is kept as the url's query.
     */
    public RequestUrlBuilder appendPath(String path) {
        int q = path.indexOf('?');
        for (String segment : (q < 0 ? path : path.substring(0, q)).split("/")) {
            if (segment.length() > 0) {
                builder.appendPath(segment);
            }
        }
        if (q >= 0) {
            builder.encodedQuery(path.substring(q + 1));
        }
        return this;
    }

    /** Adds a query parameter; numbers and flags are sent as their text. */
    public RequestUrlBuilder addParam(String name, Object value) {
        builder.appendQueryParameter(name, value == null ? null : String.valueOf(value));
        return this;
    }

    public String buildUrl() {
        return builder.build().toString();
    }
}
