/*
 * Carries the outcome of a call: body bytes, raw bytes, an error object, status and business
 * codes, headers, cache flags, a tag, and three public fields named tunnel, source and ip.
 * Instances come from the seven-argument constructor or from the nested Builder. newBuilder copies
 * every field into a fresh Builder, so a caller can change some of them and build a second
 * Response while the first stays as it was. The copies share byte arrays and the header map by
 * reference rather than duplicating them.
 */
package com.dianping.babel;

import com.meituan.android.paladin.b;

import java.util.HashMap;

public class Response implements com.dianping.dataservice.Response {
    static {
        b.a("452e7009cbdc8533a118208341daab98");
    }
    private byte[] result;

    private Object error;

    private int statusCode;

    private int businessCode;

    private HashMap<String, String> headers;

    private boolean isCache;

    private long lastCacheTime;

    private byte[] rawData;

    private Object tag;//预留的请求tag

    /**
     * Only the builder path sets this. The seven-argument constructor leaves it false and also
     * leaves businessCode, tag, tunnel, source and ip at their defaults.
     */
    private boolean success;

    public int statusCode() {
        return this.statusCode;
    }

    public int businessCode() {
        return this.businessCode;
    }

    public HashMap<String, String> headers() {
        return this.headers;
    }

    public boolean isCache() {
        return this.isCache;
    }

    public long lastCacheTime() {
        return this.lastCacheTime;
    }

    public byte[] rawData() {
        return this.rawData;
    }

    public boolean isSuccess() {
        return success;
    }

    public byte[] result() {
        return this.result;
    }

    public Object tag() {
        return this.tag;
    }

    public Object error() {
        return this.error;
    }

    //tunnel IP source
    public int tunnel;

    /**
     * Builder has no setters for tunnel, source or ip. They reach a Builder only through
     * Builder(Response) or through direct access from the same package.
     */
    public int source;

    public String ip;

    public Response(int statusCode, byte[] result, HashMap<String, String> headers, byte[] rawData, Object error, boolean isCache, long lastCacheTime){
        this.result = result;
        this.error = error;
        this.statusCode = statusCode;
        this.headers = headers;
        this.rawData = rawData;
        this.isCache = isCache;
        this.lastCacheTime = lastCacheTime;
    }

    /**
     * Copies all thirteen builder fields. Any field never set on the builder keeps Java's default
     * of zero, false or null.
     */
    public Response(Response.Builder builder) {
        this.result = builder.result;
        this.statusCode = builder.statusCode;
        this.headers = builder.headers;
        this.isCache = builder.isCache;
        this.lastCacheTime = builder.lastCacheTime;
        this.rawData = builder.rawData;
        this.success = builder.success;
        this.error = builder.error;
        this.tag = builder.tag;
        this.businessCode = builder.businessCode;
        this.tunnel = builder.tunnel;
        this.source = builder.source;
        this.ip = builder.ip;
    }

    /**
     * For example, r.newBuilder().statusCode(500).build() gives a Response equal to r except for
     * statusCode, and it shares r's result array and header map.
     */
    public Response.Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {

        byte[] result;

        int businessCode;

        int statusCode;

        HashMap<String, String> headers;

        boolean isCache;

        long lastCacheTime;

        byte[] rawData;

        Object tag;

        boolean success;

        Object error;

        int tunnel;

        int source;

        String ip;

        public Builder() {
        }

        /**
         * This must mirror Response(Builder). A field added to one but not the other is silently
         * dropped whenever a Response is copied through newBuilder.
         */
        public Builder(Response response) {
            this.result = response.result;
            this.statusCode = response.statusCode;
            this.headers = response.headers;
            this.isCache = response.isCache;
            this.lastCacheTime = response.lastCacheTime;
            this.rawData = response.rawData;
            this.success = response.success;
            this.error = response.error;
            this.tag = response.tag;
            this.businessCode = response.businessCode;
            this.tunnel = response.tunnel;
            this.source = response.source;
            this.ip = response.ip;
        }

        public Builder result(byte[] result) {
            this.result = result;
            return this;
        }

        public Builder businessCode(int businessCode) {
            this.businessCode = businessCode;
            return this;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder isCache(boolean isCache) {
            this.isCache = isCache;
            return this;
        }

        public Builder success(boolean success) {
            this.success = success;
            return this;
        }

        public Builder lastCacheTime(long lastCacheTime) {
            this.lastCacheTime = lastCacheTime;
            return this;
        }

        public Builder rawData(byte[] rawData) {
            this.rawData = rawData;
            return this;
        }

        public Builder error(Object error) {
            this.error = error;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
