/*
 * Decides whether a cached blob can be served, based on the request's default cache type and the
 * entry's age.
 */
package com.dianping.babel.cache;

import com.dianping.babel.Request;
import com.dianping.babel.Response;
import com.dianping.nvnetwork.util.DateUtil;
import com.meituan.android.paladin.b;

public class RxBlobCacheService extends RxBaseCacheService {

    static {
        b.a("77277d179060fa847eddc481aeee1f75");
    }

    public RxBlobCacheService(ICacheOperate cacheOperate) {
        super(cacheOperate);
    }

    @Override
    protected Response checkCache(Request req, Cache cache) {
        // Stays true unless the entry has data and the type is NORMAL, HOURLY or DAILY, so any
        // other type is never counted as fresh.
        boolean needRefresh = true;
        if (cache != null && cache.data != null) {
            if (req.defaultCacheType() == CacheType.NORMAL
                    || req.defaultCacheType() == CacheType.HOURLY
                    || req.defaultCacheType() == CacheType.DAILY) {
                long now = System.currentTimeMillis();
                long dur = now - cache.time;
                long today = DateUtil.getDayStartMillis(now);
                if (req.defaultCacheType() == CacheType.NORMAL) {
                    // Fresh for up to 300,000 ms; for example, an entry stored 4 minutes ago gives
                    // dur 240,000 and needs no refresh. A negative dur, meaning a store time in
                    // the future, forces a refresh.
                    needRefresh = (dur < 0 || dur > 1000 * 60 * 5);
                } else if (req.defaultCacheType() == CacheType.HOURLY) {
                    // Fresh for up to 3,600,000 ms, which is one hour.
                    needRefresh = (dur < 0 || dur > 1000 * 60 * 60);
                } else if (req.defaultCacheType() == CacheType.DAILY) {
                    // Fresh only if the entry was stored at or after today's start as given by
                    // DateUtil.getDayStartMillis.
                    needRefresh = dur < 0 || cache.time < today;
                } else {
                    throw new RuntimeException("unknown cache type " + req.defaultCacheType());
                }
            }
        }
        // CRITICAL entries with data count as a success at any age.
        boolean success = !needRefresh || (req.defaultCacheType() == CacheType.CRITICAL && cache != null && cache.data != null);
        if (cache != null && cache.data != null) {
            // A stale entry still returns its data, but with success false, which makes the base
            // exec delete it.
            return new Response.Builder().statusCode(0).result(cache.data).headers(jsonStringToHeaderList(cache.header))
                    .isCache(true).lastCacheTime(cache.time).success(success).build();
        } else {
            return new Response.Builder().statusCode(0).isCache(true).error("error.").build();
        }
    }
}
