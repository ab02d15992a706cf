/*
 * Gson models for offline-bundle server data: a result with a status and a list of bundles, each
 * with scope, group, download url, size, hash, status, zip0Hash and a diff.
 * OfflineBundleResponseInfo describes one response entry and converts itself into a CacheInfo or a
 * ServiceConfig. Each toString prints the object as JSON.
 */
package com.dianping.titans.service;

import com.google.gson.annotations.Expose;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class NetResult {

    static {
        b.a("0b1acb996d73ef50a03a6b0305c422ff");
    }

    static class OfflineBundleResult {
        @Expose
        int status;

        @Expose
        List<OfflineBundle> result;

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }
    }

    static class OfflineBundle {
        @Expose
        String scope;

        @Expose
        String group;

        @Expose
        String url;

        @Expose
        long size;

        @Expose
        String hash;

        @Expose
        OfflineBundleDiff diff;

        @Expose
        int status;

        @Expose
        String zip0Hash;

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }
    }

    static class OfflineBundleDiff {

        @Expose
        String url;

        @Expose
        long size;

        @Expose
        String hash;

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }
    }

    static class OfflineBundleResponseInfo {
        @Expose
        String url;

        @Expose
        String scope;

        @Expose
        String group;

        @Expose
        final Map<String, String> headers = new HashMap<>();

        @Expose
        long stamp;

        @Expose
        boolean noQuery;

        /**
         * The cache key comes from url and noQuery. The headers also set the CacheInfo hash, taken
         * from x-titansx-hash, etag or last-modified in that order.
         */
        CacheInfo asCacheInfo() {
            return new CacheInfo.Builder()
                    .url(url, noQuery)
                    .scope(scope)
                    .group(group)
                    .headers(headers)
                    .stamp(stamp)
                    .build();
        }

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }

        /**
         * Uses the url without its scheme as the file and passes noQuery and headers along
         * unchanged.
         */
        ServiceConfig asServiceConfig() {
            return new ServiceConfig.Builder()
                    .file(UriUtil.clearScheme(url))
                    .noQuery(noQuery)
                    .headers(headers)
                    .build();
        }
    }
}
