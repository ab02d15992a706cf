/*
 * Decides, by the request's default cache type, whether a cached body is fresh enough to serve,
 * and wraps it in a Response with status 200 and isCache set.
 */
package com.dianping.nvnetwork.cache;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.util.DateUtil;
import com.meituan.android.paladin.b;

public class RxBlobCacheService extends RxBaseCacheService {


    static {
        b.a("9ea8341d961c9d77a46d251120f685cf");
    }

    public RxBlobCacheService(ICacheOperate cacheOperate) {
        super(cacheOperate);
    }

    @Override
    protected Response checkCache(Request request, Cache cache) {
        boolean isStale = true;
        // CRITICAL and any other type skip this block, so isStale stays true for them.
        if (cache != null && cache.data != null &&
                (request.defaultCacheType() == CacheType.NORMAL
                        || request.defaultCacheType() == CacheType.HOURLY
                        || request.defaultCacheType() == CacheType.DAILY)) {
            long now = System.currentTimeMillis();
            long age = now - cache.time;
            long today = DateUtil.getDayStartMillis(now);

            if (request.defaultCacheType() == CacheType.NORMAL) {
                // NORMAL allows 300,000 ms. An entry 400 seconds old has an age of 400,000 and is
                // stale, and a stored time later than now is stale too.
                isStale = age < 0 || age > 300 * 1000;
            } else if (request.defaultCacheType() == CacheType.HOURLY) {
                isStale = age < 0 || age > 3600 * 1000;
            } else if (request.defaultCacheType() == CacheType.DAILY) {
                // DAILY entries are fresh only if stored at or after the day start that
                // DateUtil.getDayStartMillis returns for now.
                isStale = (age < 0 || cache.time < today);
            } else {
                throw new RuntimeException("unknown cache type " + request.defaultCacheType());
            }
        }

        boolean isSuccess = !isStale;
        // CRITICAL serves any entry that has data, whatever its age.
        if (!isSuccess && request.defaultCacheType() == CacheType.CRITICAL) {
            if (cache != null && cache.data != null) {
                isSuccess = true;
            }
        }

        // Without data the Response never sets success, so isSuccess() is false. A stale entry
        // with data gets success false and is then removed by exec.
        Response rsp = (cache == null || cache.data == null) ?
                new Response.Builder().statusCode(200).isCache(true).error("error.").build() :
                new Response.Builder().statusCode(200).result(cache.data) // （二进制流）
                        .headers(jsonStringToHeaderList(cache.header))
                        .isCache(true)
                        .lastCacheTime(cache.time)
                        .success(isSuccess).build();
        return rsp;
    }
}
