/*
 * An HttpRequest that also carries MApi cache settings, an optional response decoder and a tag.
 * Every constructor chains to the nine-argument one, which fixes maxAge and adds a default
 * Content-Type. get and post are shortcuts that leave caching disabled.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.ArchiveFactory;
import com.dianping.dataservice.http.HttpRequest;
import com.meituan.android.paladin.PaladinResources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MApiRequest<T> extends HttpRequest implements MApiRequestSpec<T> {

    static {
        PaladinResources.record("58efcc992aceb48ead080e0797e09765");
    }

    private CacheType cacheType;
    private boolean cacheEnabled;
    private int maxAge = 100;
    private ArchiveFactory<T> decoder;
    private String tag;

    /**
     * 新建一个MApiRequest, 支持自定义MaxAge
     */
    public MApiRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled, int maxAge, List<NameValuePair> headers, long timeoutMS, ArchiveFactory<T> decoder) {
        super(url, method, body, headers, timeoutMS);

        this.cacheType = cacheType;
        this.decoder = decoder;
        this.cacheEnabled = cacheEnabled;
        // Example: cacheEnabled false with maxAge 30 stores 100, and getMaxAge returns 0.
        // cacheEnabled true with 30 stores 30. The shorter constructors pass 0, so with caching
        // on, getMaxAge is 0.
        this.maxAge = cacheEnabled ? maxAge : 100;
        // Only requests with a body are tagged, and a Content-Type already in headers, matched
        // ignoring case, takes precedence. Otherwise application/mapi is added through
        // HttpRequest.addHeaders.
        if (body != null && !hasHeader(headers, "Content-Type")) {
            List<NameValuePair> fullHeaders = new ArrayList<>();
            fullHeaders.add(new BasicNameValuePair("Content-Type", "application/mapi"));
            addHeaders(fullHeaders);
        }
    }

    /**
     * 新建一个MApiRequest
     */
    public MApiRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled, List<NameValuePair> headers, long timeoutMS, ArchiveFactory<T> decoder) {
        this(url, method, body, cacheType, cacheEnabled, 0, headers, timeoutMS, decoder);
    }

    /**
     * 新建一个MApiRequest
     */
    public MApiRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled, List<NameValuePair> headers, long timeoutMS) {
        this(url, method, body, cacheType, cacheEnabled, headers, timeoutMS, null);
    }

    /**
     * 新建一个MApiRequest
     */
    public MApiRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled, List<NameValuePair> headers) {
        // Leaves the timeout at 0, the decoder null and maxAge 0.
        this(url, method, body, cacheType, cacheEnabled, headers, 0);
    }

    /**
     * 新建一个GET的MApiRequest
     */
    public static MApiRequestSpec get(String url, CacheType cacheType) {
        // No body and cacheEnabled false, so isCacheEnabled is false and getMaxAge is 0, whatever
        // cacheType says.
        return new MApiRequest<>(url, "GET", null, cacheType, false, null);
    }

    /**
     * 新建一个POST的MApiRequest. POST总会忽略缓存
     *
     * @param keysWithValue key1, value1, ....keyn, valuen
     */
    public static MApiRequestSpec post(String url, String... keysWithValue) {
        // Headers are null and the body is a FormBody2, so the constructor adds Content-Type
        // application/mapi. cacheType is DISABLED and cacheEnabled is false.
        return new MApiRequest<>(url, "POST", new FormBody2(keysWithValue), CacheType.DISABLED, false, null);
    }

    @Override
    public ArchiveFactory<T> getDecoder() {
        return this.decoder;
    }

    public int getMaxAge() {
        // Gated on isCacheEnabled, so a request with caching off reports 0 even though the field
        // holds 100.
        return isCacheEnabled() ? maxAge : 0;
    }

    public ArchiveFactory<T> decoder() {
        return getDecoder();
    }

    public CacheType defaultCacheType() {
        return getCacheType();
    }

    @Override
    public CacheType getCacheType() {
        return this.cacheType;
    }

    @Override
    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    private boolean hasHeader(List<NameValuePair> headers, String key) {
        // Null headers count as no match, and names are compared ignoring case.
        if (headers == null)
            return false;

        for (NameValuePair p : headers)
            if (p.getName().equalsIgnoreCase(key))
                return true;

        return false;
    }
}
