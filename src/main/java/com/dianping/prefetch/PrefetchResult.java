/*
 * Wraps one prefetch outcome (the data object, a JSONObject on success or an Error on failure)
 * together with its creation time and a lifetime kept in milliseconds, so isExpired can compare
 * them against the wall clock.
 */
package com.dianping.prefetch;

import java.util.concurrent.TimeUnit;

class PrefetchResult {

    static {
        com.meituan.android.paladin.b.a("9b734ab8a6ff1978189603b8e5cd773e");
    }

    static final long DEFAULT_CACHE_TIME = 10;
    private final Object data;
    private final long cacheTime;
    private final long timeStamp;

    /**
     * 封装结果
     * @param data 结果数据,请求成功时为JSONObject,失败时为Error
     * @param cacheTime 缓存过期时间
     * @param unit 时间单位
     */
    PrefetchResult(Object data, long cacheTime, TimeUnit unit) {
        this.data = data;
        // For example, 10 with TimeUnit.SECONDS becomes 10000 ms.
        this.cacheTime = TimeUnit.MILLISECONDS.convert(cacheTime, unit);
        this.timeStamp = System.currentTimeMillis();
    }

    Object getData() {
        return data;
    }

    boolean isExpired() {
        // Strict comparison: a result exactly cacheTime ms old still counts as fresh.
        return System.currentTimeMillis() - timeStamp > cacheTime;
    }
}
