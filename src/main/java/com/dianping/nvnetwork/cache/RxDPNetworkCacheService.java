/*
 * Sends each cache call for a request to one of three lazily built disk caches, picked by the
 * request's default cache type. CRITICAL and SERVICE each have their own store, and every other
 * type falls back to the default store. No store exists until first use, and each is opened from
 * the application context under its own name.
 */
package com.dianping.nvnetwork.cache;

import android.content.Context;
import android.util.Log;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.android.paladin.b;

import rx.Observable;

public class RxDPNetworkCacheService implements RxCacheService {

    static {
        b.a("0432fc5d6a099ac494d1a9048e7a0ab1");
    }

    private static final String TAG = "RxDPNetworkCacheService";

    private Context context;

    private RxBlobCacheService criticalCache;
    private RxBlobCacheService defaultCache;
    private RxServerCacheService serviceCache;

    public RxDPNetworkCacheService(Context context) {
        // Only the application context is kept, so this object holds no reference to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so threads racing on first use share one store instance; the other two getters
     * work the same way.
     */
    private synchronized RxBlobCacheService criticalCache() {
        if (criticalCache == null)
            criticalCache = new RxBlobCacheService(CacheOperateImpl.createInstance(context, "c0"));
        return criticalCache;
    }

    private synchronized RxBlobCacheService defaultCache() {
        if (defaultCache == null)
            defaultCache = new RxBlobCacheService(CacheOperateImpl.createInstance(context, "c1"));
        return defaultCache;
    }

    private synchronized RxServerCacheService serviceCache() {
        if (serviceCache == null)
            serviceCache = new RxServerCacheService(CacheOperateImpl.createInstance(context, "c2"));
        return serviceCache;
    }

    /**
     * exec, put and remove all choose the store by type, so a response put under one type is only
     * found by a request of that same type.
     */
    private RxCacheService getCache(Request request) {
        switch (request.defaultCacheType()) {
            case CRITICAL:
                return criticalCache();
            case SERVICE:
                return serviceCache();
            default:
                return defaultCache();
        }
    }

    @Override
    public Observable<Response> exec(Request request) {
        return getCache(request).exec(request);
    }

    @Override
    public boolean put(Request request, Response response) {
        return getCache(request).put(request, response);
    }

    @Override
    public void clear() {
        Log.i(TAG, "dpnetwork cache clear");
        // Each getter builds any store not yet created, so clearing builds all three even if some
        // were never used.
        criticalCache().clear();
        defaultCache().clear();
        serviceCache().clear();
    }

    @Override
    public void remove(Request request) {
        getCache(request).remove(request);
    }
}
