/*
 * Holds everything one network call needs; Builder assembles it and the services read it through
 * plain getters. The constructor fills defaults: a generated id when none is given, GET or POST
 * chosen by whether there is a body, and DISABLED as the cache type. The header map is copied both
 * ways, so a Builder and the requests it built never share one. After building, only url, zip and
 * the headers change, through _internalUpdateUrl, _internalUpdateZip and addHeaders. newBuilder
 * copies every field, reqId included, so a request rebuilt from another keeps its id.
 */
package com.dianping.nvnetwork;

import com.dianping.nvnetwork.cache.CacheType;

import java.io.InputStream;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * A request of the NV network: url, method, body, headers, timeout and how it is sent. Immutable
 * but for addHeaders; newBuilder() gives a Builder to make a changed copy.
 */
public class Request {

    private final String reqId;
    /**
     * Not final: _internalUpdateUrl rewrites it after building.
     */
    private String url;
    private final String cacheKey;
    /**
     * Not final, so the network can settle the global choice onto the request through
     * _internalUpdateZip.
     */
    private int zip;
    private final boolean sync;
    private final String method;
    private final InputStream input;
    /**
     * headers() returns this map itself, so callers of headers() and of addHeaders change this
     * request's own headers.
     */
    private final HashMap<String, String> headers;
    /**
     * Zero or less means unset; RxDefaultHttpService then uses its own default for both connect
     * and read.
     */
    private final int timeout;
    private final Proxy proxy;
    private final SSLSocketFactory sslSocketFactory;
    private final HostnameVerifier hostnameVerifier;
    private final CacheType defaultCacheType;
    private final boolean disableStatistics;
    private final Object tag;

    /**
     * Counter shared by every request; newId is synchronized so two threads building at once never
     * get the same value. Ids are decimal strings starting at "1".
     */
    private static int nextId;

    private static synchronized String newId() {
        return String.valueOf(++nextId);
    }

    Request(Builder b) {
        // A given reqId is kept as is; otherwise each build takes the next counter value.
        this.reqId = b.reqId != null ? b.reqId : newId();
        this.url = b.url;
        // Example: no method and a body gives POST; no method and no body gives GET; a method
        // given explicitly is kept even without a body.
        this.method = b.method == null ? (b.input == null ? "GET" : "POST") : b.method;
        this.input = b.input;
        // Copied, so a Builder changed or reused after build() does not reach this request's
        // headers.
        this.headers = new HashMap<>(b.headers);
        this.timeout = b.timeout;
        this.proxy = b.proxy;
        this.sslSocketFactory = b.sslSocketFactory;
        this.hostnameVerifier = b.hostnameVerifier;
        // Null becomes DISABLED, so OnSubscribeWithCache never sees a null type.
        this.defaultCacheType = b.defaultCacheType == null ? CacheType.DISABLED : b.defaultCacheType;
        this.disableStatistics = b.disableStatistics;
        this.tag = b.tag;
        this.cacheKey = b.cacheKey;
        this.zip = b.zip;
        this.sync = b.sync;
    }

    public String reqId() {
        return reqId;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public InputStream input() {
        return input;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public int timeout() {
        return timeout;
    }

    public Proxy proxy() {
        return proxy;
    }

    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    public HostnameVerifier hostnameVerifier() {
        return hostnameVerifier;
    }

    public CacheType defaultCacheType() {
        return defaultCacheType;
    }

    public boolean disableStatistics() {
        return disableStatistics;
    }

    public Object tag() {
        return tag;
    }

    /** The key the answer is cached under; null means the url. */
    public String cacheKey() {
        return cacheKey;
    }

    /** 1 to compress the body, -1 not to, 0 when not set (the global setting then decides). */
    public int zip() {
        return zip;
    }

    /** Whether the caller waits for the answer on its own thread (interceptors then run there). */
    public boolean isSync() {
        return sync;
    }

    public boolean isZipSet() {
        return zip != 0;
    }

    /** Set by the network itself (the https and zip settings) before the request goes. */
    public void _internalUpdateUrl(String url) {
        // A null url is ignored and the current one kept.
        if (url != null) {
            this.url = url;
        }
    }

    public void _internalUpdateZip(int zip) {
        this.zip = zip;
    }

    public boolean isPost() {
        // Case-insensitive, so "post" counts too.
        return "POST".equalsIgnoreCase(method);
    }

    /** Adds the headers to this request (a header already set is replaced). */
    public void addHeaders(Map<String, String> more) {
        if (more != null) {
            headers.putAll(more);
        }
    }

    public void addHeaders(String name, String value) {
        headers.put(name, value);
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return method + " " + url;
    }

    /**
     * Mutable; each setter returns this for chaining. Fields left unset take the defaults the
     * Request constructor gives. build() can be called more than once; each call gives a new
     * request, with a new id when reqId was not set.
     */
    public static class Builder {
        String reqId;
        String url;
        String method;
        InputStream input;
        HashMap<String, String> headers = new HashMap<>();
        int timeout;
        Proxy proxy;
        SSLSocketFactory sslSocketFactory;
        HostnameVerifier hostnameVerifier;
        CacheType defaultCacheType;
        boolean disableStatistics;
        Object tag;
        String cacheKey;
        int zip;
        boolean sync;

        public Builder() {
        }

        /**
         * Copy constructor behind newBuilder: takes every field and copies the headers, so
         * changing the builder leaves the source request alone.
         */
        Builder(Request r) {
            this.reqId = r.reqId;
            this.url = r.url;
            this.method = r.method;
            this.input = r.input;
            this.headers = new HashMap<>(r.headers);
            this.timeout = r.timeout;
            this.proxy = r.proxy;
            this.sslSocketFactory = r.sslSocketFactory;
            this.hostnameVerifier = r.hostnameVerifier;
            this.defaultCacheType = r.defaultCacheType;
            this.disableStatistics = r.disableStatistics;
            this.tag = r.tag;
            this.cacheKey = r.cacheKey;
            this.zip = r.zip;
            this.sync = r.sync;
        }

        public Builder reqId(String reqId) {
            this.reqId = reqId;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder input(InputStream input) {
            this.input = input;
            return this;
        }

        /** The form fields as the body (name=value&..., each encoded in the charset); a null map sends none. */
        public Builder params(Map<String, String> params, String charset) {
            // Example: {a=1, b=x y} in UTF-8 gives the body a=1&b=x+y, with fields in the map's
            // iteration order. A null value is sent as an empty value. Only the body is set, not
            // the method, so build() makes it a POST unless a method was given. A later call
            // replaces the body.
            if (params == null) {
                return this;
            }
            StringBuilder form = new StringBuilder();
            try {
                for (Map.Entry<String, String> field : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(java.net.URLEncoder.encode(field.getKey(), charset)).append('=')
                            .append(java.net.URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), charset));
                }
                this.input = new java.io.ByteArrayInputStream(form.toString().getBytes(charset));
            } catch (java.io.UnsupportedEncodingException e) {
                // An unknown charset name surfaces as an unchecked IllegalArgumentException, so
                // callers need no catch.
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            // Replaces every header set before, including ones from addHeaders; null clears them
            // all.
            this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
            return this;
        }

        public Builder addHeaders(String name, String value) {
            this.headers.put(name, value);
            return this;
        }

        public Builder addHeaders(Map<String, String> more) {
            if (more != null) {
                this.headers.putAll(more);
            }
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder proxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory factory) {
            this.sslSocketFactory = factory;
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier verifier) {
            this.hostnameVerifier = verifier;
            return this;
        }

        public Builder defaultCacheType(CacheType type) {
            this.defaultCacheType = type;
            return this;
        }

        public Builder disableStatistics(boolean disable) {
            this.disableStatistics = disable;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder cacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        public Builder zip(int zip) {
            this.zip = zip;
            return this;
        }

        public Builder isSync(boolean sync) {
            this.sync = sync;
            return this;
        }

        public Request build() {
            return new Request(this);
        }

        /** Builds it as a GET. */
        public Request get() {
            // Drops any body set before, so params or input followed by get() sends no body.
            this.method = "GET";
            this.input = null;
            return build();
        }

        /** Builds it as a POST of the body. */
        public Request post(InputStream body) {
            // A null body with method POST still builds a POST, only without a body.
            this.method = "POST";
            this.input = body;
            return build();
        }
    }
}
