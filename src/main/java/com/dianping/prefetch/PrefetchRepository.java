/*
 * Keeps one process-wide store that links prefetch requests, their results and the code waiting
 * for them, all keyed by a string. The first callback registered for a key becomes its primary
 * consumer, and later ones for the same key queue behind it. When processSuccess or processError
 * gets a result, the primary and then every queued callback receive it, and all of them are
 * removed. If no consumer is registered, the result is cached with a lifetime in seconds instead.
 * getCache drops expired entries before it reads, and every outcome also records a status for the
 * key.
 */
package com.dianping.prefetch;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

final class PrefetchRepository {

    static {
        com.meituan.android.paladin.b.a("7bcfaf0e27161c13a724cd9d581017e5");
    }

    //callback
    private Map<String, PrefetchCallback> callbacks = new HashMap<>();
    //同一key上后注册的callback
    private Map<String, List<PrefetchCallback>> waitingCallbacks = new HashMap<>();
    //结果缓存
    private Map<String, PrefetchResult> cache = new HashMap<>();
    //请求状态
    private Map<String, PrefetchStatus> statusMap = new HashMap<>();

    private PrefetchRepository() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE through class initialization the first time
     * getInstance touches InstanceHolder.
     */
    private static class InstanceHolder {
        private static final PrefetchRepository INSTANCE = new PrefetchRepository();
    }

    public static PrefetchRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A second or later registration for the same key never replaces the primary; it is appended
     * to the waiting list and served after it. An already cached result is not delivered here;
     * callers read it with getCache.
     */
    void registerCallback(String key, PrefetchCallback callback) {
        if (callbacks.get(key) != null) {
            List<PrefetchCallback> list = waitingCallbacks.get(key);
            if (list == null) {
                list = new ArrayList<>();
                waitingCallbacks.put(key, list);
            }
            list.add(callback);
            return;
        }
        callbacks.put(key, callback);
    }

    /**
     * Drops the primary callback and the whole waiting list, so queued callbacks for the key get
     * nothing afterwards.
     */
    void unregisterCallback(String key) {
        callbacks.remove(key);
        waitingCallbacks.remove(key);
    }

    /**
     * No expiry check here, so this can be true while getCache for the same key returns null after
     * eviction.
     */
    boolean hasCache(String key) {
        return cache.containsKey(key) && cache.get(key) != null;
    }

    @Nullable
    PrefetchResult getCache(String key) {
        // Evicts every expired entry first, so an expired result is never returned.
        clearExpiredCache();
        return cache.get(key);
    }

    void removeCache(String key) {
        cache.remove(key);
    }

    void processSuccess(String key, JSONObject json, long cacheTime) {
        if (callbacks.get(key) != null) {
            callbacks.get(key).onSuccess(json);
            // The waiting list is fetched before unregisterCallback, because that call removes it
            // from the map.
            List<PrefetchCallback> waiting = waitingCallbacks.get(key);
            unregisterCallback(key);
            if (waiting != null) {
                for (PrefetchCallback c : waiting) {
                    c.onSuccess(json);
                }
            }
        } else {
            // Cached only when nobody is registered; cacheTime is taken as seconds.
            cache.put(key, new PrefetchResult(json, cacheTime, TimeUnit.SECONDS));
        }
        setStatus(key, PrefetchStatus.SUCCESS);
    }

    void processError(String key, @NonNull final Error e, long cacheTime) {
        if (callbacks.get(key) != null) {
            callbacks.get(key).onError(e.code, e.message);
            // Same order as the success path: read the queue, unregister, then notify the queued
            // callbacks.
            List<PrefetchCallback> waiting = waitingCallbacks.get(key);
            unregisterCallback(key);
            if (waiting != null) {
                for (PrefetchCallback c : waiting) {
                    c.onError(e.code, e.message);
                }
            }
        } else {
            cache.put(key, new PrefetchResult(e, cacheTime, TimeUnit.SECONDS));
        }
        setStatus(key, PrefetchStatus.ERROR);
    }

    void setStatus(String key, PrefetchStatus status) {
        statusMap.put(key, status);
    }

    PrefetchStatus getStatus(String key) {
        return statusMap.get(key);
    }

    private void clearExpiredCache() {
        if (cache.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, PrefetchResult>> iterator = cache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PrefetchResult> entry = iterator.next();
            PrefetchResult result = entry != null ? entry.getValue() : null;
            // Entries with a null value are left in place; only non-null expired results are
            // removed through the iterator.
            if (result != null && result.isExpired()) {
                iterator.remove();
            }
        }
    }

}
