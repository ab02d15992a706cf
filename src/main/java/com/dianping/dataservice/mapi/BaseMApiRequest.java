/*
 * Adds one mutable field, a cache key, to MApiRequest and gathers static factories that build
 * BasicMApiRequest instances, so a request from mapiGet or mapiPost can also carry a
 * ProcessRequestHandler. Each factory passes null headers and false for cacheEnabled, and the
 * decoder overloads pass a timeout of 0.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.ArchiveFactory;

import java.io.InputStream;
import java.util.List;

/**
 * An MApiRequest that may carry its own cache key (instead of its url), and the factory methods
 * for GET and POST requests.
 */
public class BaseMApiRequest<T> extends MApiRequest<T> {

    /**
     * Null until setCackeKey is called; neither constructor sets it.
     */
    private String cacheKey;

    public BaseMApiRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled,
                           List<NameValuePair> headers, long timeoutMS, ArchiveFactory<T> decoder) {
        super(url, method, body, cacheType, cacheEnabled, headers, timeoutMS, decoder);
    }

    public BaseMApiRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled,
                           List<NameValuePair> headers) {
        super(url, method, body, cacheType, cacheEnabled, headers);
    }

    public String getCackeKey() {
        return cacheKey;
    }

    public void setCackeKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Without a decoder, a ModelRequestHandler given this request reports the decoder-is-null
     * failure instead of a model.
     */
    public static MApiRequest mapiGet(String url, CacheType cacheType) {
        return new BasicMApiRequest<Object>(url, "GET", null, cacheType, false, null);
    }

    public static <T> MApiRequest<T> mapiGet(String url, CacheType cacheType, ArchiveFactory<T> decoder) {
        return new BasicMApiRequest<T>(url, "GET", null, cacheType, false, null, 0, decoder);
    }

    /** A POST of the form key1, value1, ...; POST never uses the cache. */
    public static MApiRequest mapiPost(String url, String... keysWithValue) {
        // MApiFormInputStream pairs the arguments, e.g. mapiPost(url, "id", "7", "q", "a b") sends
        // the body id=7&q=a+b.
        return new BasicMApiRequest<Object>(url, "POST", new MApiFormInputStream(keysWithValue), CacheType.DISABLED, false, null);
    }

    public static <T> MApiRequest<T> mapiPost(String url, ArchiveFactory<T> decoder, String... keysWithValue) {
        return new BasicMApiRequest<T>(url, "POST", new MApiFormInputStream(keysWithValue), CacheType.DISABLED, false, null, 0, decoder);
    }
}
