/*
 * Decides whether a stored answer may be served, by reading the max age the server wrote into the
 * stored headers. The result always carries status 200 and isCache; success tells the caller
 * whether the entry is fresh.
 */
package com.dianping.nvnetwork.cache;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import java.util.HashMap;

/**
 * The cache for SERVICE requests: the server decides how long an answer stays fresh, in seconds,
 * by its Cache-Policy header (no header: not fresh).
 */
public class RxServerCacheService extends RxBaseCacheService {

    public RxServerCacheService(ICacheOperate cacheOperate) {
        super(cacheOperate);
    }

    @Override
    protected Response checkCache(Request request, Cache cache) {
        // No entry or no data gives a failed response, so the caller goes to the network.
        if (cache == null || cache.data == null) {
            return new Response.Builder().statusCode(200).isCache(true).error("error.").build();
        }
        HashMap<String, String> headers = jsonStringToHeaderList(cache.header);
        long maxAge = 0;
        if (headers != null && headers.get("cache-policy") != null) {
            try {
                // Seconds to milliseconds. Example: cache-policy 300 gives 300000 ms, so an entry
                // stored 200 s ago is fresh and one stored 400 s ago comes back with success
                // false. A value that is not a number leaves the max age at 0, which is stale.
                maxAge = Long.parseLong(headers.get("cache-policy").trim()) * 1000;
            } catch (NumberFormatException e) {
                maxAge = 0;
            }
        }
        // A negative age, from a clock set back since the entry was stored, counts as stale.
        long age = System.currentTimeMillis() - cache.time;
        return new Response.Builder().statusCode(200).result(cache.data)
                .headers(headers)
                .isCache(true)
                .lastCacheTime(cache.time)
                .success(age >= 0 && age < maxAge)
                .build();
    }
}
