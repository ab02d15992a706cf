/*
 * Wraps the base MApi request class so that a request can carry a second cache type of its own,
 * separate from the cache type the base request uses. Every constructor only forwards its
 * arguments to the matching base constructor. The static factory builds a GET request whose base
 * caching is turned off, then stores the caller's cache type in the extra field. Any code that
 * wants to cache the result by that type must read it back through the getter.
 */
package com.dianping;

import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.meituan.android.paladin.b;

import java.io.InputStream;
import java.util.List;

/**
 * 通用模版平台的Mapi请求封装
 */
public class BabelMapiRequest<T> extends BasicMApiRequest {

    /**
     * Method string that mapiGet_2 passes to the base constructor.
     */
    public static final String GET = "GET";

    static {
        b.a("2cd98fa69db7d1fc5f660322f9bb8fc1");
    }

    /**
     * @see BasicMApiRequest#BasicMApiRequest(String, String, InputStream, CacheType, boolean, int, java.util.List, long, DecodingFactory)
     */
    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType, boolean exceptionLogEnabled, int maxRetries, List headers, long requestFlags, DecodingFactory decodingFactory) {
        // Passes all arguments unchanged to the base constructor; this class adds no checks or
        // defaults in any of its constructors.
        super(url, method, inputStream, cacheType, exceptionLogEnabled, maxRetries, headers, requestFlags, decodingFactory);
    }

    /**
     * @param headers 同BasicMApiRequest
     * @see BasicMApiRequest#BasicMApiRequest(String, String, InputStream, CacheType, boolean, java.util.List)
     */
    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType, boolean exceptionLogEnabled, List headers) {
        super(url, method, inputStream, cacheType, exceptionLogEnabled, headers);
    }

    /**
     * @see BasicMApiRequest#BasicMApiRequest(String, String, InputStream, CacheType, boolean, java.util.List, long, DecodingFactory)
     */
    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType, boolean exceptionLogEnabled, List headers, long requestFlags, DecodingFactory decodingFactory) {
        super(url, method, inputStream, cacheType, exceptionLogEnabled, headers, requestFlags, decodingFactory);
    }

    /**
     * @see BasicMApiRequest#BasicMApiRequest(String, String, InputStream, CacheType, boolean, java.util.List, long)
     */
    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType, boolean exceptionLogEnabled, List headers, long requestFlags) {
        super(url, method, inputStream, cacheType, exceptionLogEnabled, headers, requestFlags);
    }

    /**
     * @see BasicMApiRequest#BasicMApiRequest(String, String, InputStream, CacheType, int, java.util.List)
     */
    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType, int maxRetries, List headers) {
        super(url, method, inputStream, cacheType, maxRetries, headers);
    }

    /**
     * @see BasicMApiRequest#BasicMApiRequest(String, String, InputStream, CacheType, int, java.util.List, long, DecodingFactory)
     */
    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType, int maxRetries, List headers, long requestFlags, DecodingFactory decodingFactory) {
        super(url, method, inputStream, cacheType, maxRetries, headers, requestFlags, decodingFactory);
    }

    /**
     * @see BasicMApiRequest#BasicMApiRequest(String, String, InputStream, CacheType, int, java.util.List, long)
     */
    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType, int maxRetries, List headers, long requestFlags) {
        super(url, method, inputStream, cacheType, maxRetries, headers, requestFlags);
    }

    /**
     * Set only through the setter, which mapiGet_2 calls. The base class never receives it, so it
     * does not change how the base request caches.
     */
    private CacheType bableCacheType;

    public CacheType getBableCacheType() {
        return bableCacheType;
    }

    public void setBableCacheType(CacheType bableCacheType) {
        this.bableCacheType = bableCacheType;
    }

    /**
     * 创建一个GET请求，用指定的解析器解析结果；请求本身不走缓存，缓存类型另行记录
     */
    public static BabelMapiRequest mapiGet_2(String url, CacheType bableCacheType, DecodingFactory decodingFactory) {
        // Builds the request with no body stream, exception logging off, no headers and request
        // flags of 0. CacheType.DISABLED is fixed here, so the base layer never caches this
        // request, whatever cache type the caller passes.
        BabelMapiRequest r = new BabelMapiRequest(url, GET, null, CacheType.DISABLED, false, null, 0L, decodingFactory);
        // The caller's cache type is kept only in this field, for later code to read through
        // getBableCacheType.
        r.setBableCacheType(bableCacheType);
        return r;
    }

}
