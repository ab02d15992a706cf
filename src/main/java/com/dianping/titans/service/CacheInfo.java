/*
 * Describes one cached response: its storage key, scope, group, timestamp, hit count, content hash
 * and headers, all exposed to Gson so it can be stored as JSON. Instances are made through the
 * nested Builder, which fills one target and returns it from build. Setting headers also derives
 * the hash from validator headers.
 */
package com.dianping.titans.service;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

public final class CacheInfo {

    static {
        b.a("ce4129458edee776698590a183a4091e");
    }

    @Expose
    @SerializedName("stamp")
    long stamp;

    @Expose
    @SerializedName("key")
    String key = "";

    @Expose
    @SerializedName("scope")
    String scope = "";

    @Expose
    @SerializedName("group")
    String group = "";

    @Expose
    @SerializedName("hitCount")
    int hitCount = 0;

    @Expose
    @SerializedName("hash")
    String hash = "";

    /**
     * The map is final, so headers are merged into it rather than replaced, and repeated calls add
     * up their entries.
     */
    @Expose
    @SerializedName("headers")
    final Map<String, String> headers = new HashMap<>();

    CacheInfo() {
    }

    /**
     * Hash priority is x-titansx-hash, then etag, then last-modified, matched ignoring case, with
     * empty values skipped. For example, ETag "abc" plus a Last-Modified value gives hash "abc".
     * If none is present the hash keeps its earlier value. When two keys differ only in case,
     * which one wins depends on map iteration order.
     */
    private void setHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        String gcacheHash = null, etagHash = null, lastModifiedHash = null;
        for (Map.Entry<String, String> item : this.headers.entrySet()) {
            final String key = item.getKey();
            if ("x-titansx-hash".equalsIgnoreCase(key)) {
                gcacheHash = item.getValue();
            } else if ("etag".equalsIgnoreCase(key)) {
                etagHash = item.getValue();
            } else if ("last-modified".equalsIgnoreCase(key)) {
                lastModifiedHash = item.getValue();
            }
        }
        if (!TextUtils.isEmpty(gcacheHash)) {
            hash = gcacheHash;
        } else if (!TextUtils.isEmpty(etagHash)) {
            hash = etagHash;
        } else if (!TextUtils.isEmpty(lastModifiedHash)) {
            hash = lastModifiedHash;
        }
    }

    @Override
    public String toString() {
        return Util.toJsonString(this);
    }

    /**
     * Every setter writes into one shared target, so build returns the same object each time, and
     * setters called after build still change it. Calling hash after headers overrides the derived
     * hash.
     */
    public static final class Builder {
        private final CacheInfo mTarget;

        public Builder() {
            mTarget = new CacheInfo();
        }

        public Builder stamp(long stamp) {
            mTarget.stamp = stamp;
            return this;
        }

        public Builder hash(String hash) {
            mTarget.hash = hash;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            mTarget.setHeaders(headers);
            return this;
        }

        public Builder scope(String scope) {
            mTarget.scope = scope;
            return this;
        }

        public Builder group(String group) {
            mTarget.group = group;
            return this;
        }

        /**
         * The key comes from FileUtil.getCacheKey with noQuery passed through, so the same URL can
         * yield different keys depending on that flag.
         */
        public Builder url(String url, boolean noQuery) {
            mTarget.key = FileUtil.getCacheKey(url, noQuery);
            return this;
        }

        Builder key(String key) {
            mTarget.key = key;
            return this;
        }

        public CacheInfo build() {
            return mTarget;
        }
    }
}
