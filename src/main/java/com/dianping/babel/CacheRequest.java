package com.dianping.babel;

import com.dianping.babel.cache.CacheType;

import java.io.InputStream;
import java.util.HashMap;

/**
 * The cache side's view of a request: what MApiClient keys a cached answer by, and the cache type
 * that decides whether a stored answer is still fresh.
 */
public class CacheRequest {
    private final String url;
    private final String method;
    private final HashMap<String, String> headers;
    private final InputStream input;
    private final long timeout;
    private final CacheType cacheType;

    public CacheRequest(String url, String method, HashMap<String, String> headers, InputStream input, long timeout,
                        CacheType cacheType) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.input = input;
        this.timeout = timeout;
        this.cacheType = cacheType;
    }

    public String url() {
        return url;
    }

    public CacheType cacheType() {
        return cacheType;
    }

    /** The babel request the cache services work on. */
    public Request toRequest() {
        return new Request(url, method, headers, timeout, input, cacheType);
    }
}
