package com.dianping.babel;

import java.util.HashMap;

/**
 * An answer as the cache holds it: the archived result bytes, headers and the time it was stored.
 * A hit is a stored answer that is fresh for its request's cache type.
 */
public class CacheResponse {
    private final int statusCode;
    private final byte[] resultData;
    private final HashMap<String, String> headers;
    private final byte[] rawData;
    private final Object error;
    private final long lastModified;
    private final long expires;
    private boolean hit;

    public CacheResponse(int statusCode, byte[] resultData, HashMap<String, String> headers, byte[] rawData,
                         Object error, long lastModified, long expires) {
        this.statusCode = statusCode;
        this.resultData = resultData;
        this.headers = headers;
        this.rawData = rawData;
        this.error = error;
        this.lastModified = lastModified;
        this.expires = expires;
    }

    /** The cache's view of a stored answer. */
    public static CacheResponse fromCache(Response response) {
        CacheResponse cacheResponse = new CacheResponse(response.statusCode(), response.result(), response.headers(),
                response.rawData(), response.error(), response.lastCacheTime(), 0);
        cacheResponse.hit = response.isSuccess() && response.result() != null;
        return cacheResponse;
    }

    public boolean isHit() {
        return hit;
    }

    public int statusCode() {
        return statusCode;
    }

    public byte[] resultData() {
        return resultData;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public byte[] rawData() {
        return rawData;
    }

    public Object error() {
        return error;
    }

    public long lastModified() {
        return lastModified;
    }

    public long expires() {
        return expires;
    }
}
