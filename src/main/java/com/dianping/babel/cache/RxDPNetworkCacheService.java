/*
 * Routes cache work to one of two RxBlobCacheService instances on separate disk directories:
 * CRITICAL requests go to "c0" and all other cache types go to "c1". Each instance is created
 * lazily on first use, so its store is not opened until needed. clear empties both stores,
 * creating them first if they do not exist yet.
 */
package com.dianping.babel.cache;

import android.content.Context;
import android.util.Log;

import com.dianping.babel.Request;
import com.dianping.babel.Response;
import com.meituan.android.paladin.b;

import rx.Observable;

public class RxDPNetworkCacheService implements RxCacheService {
    private static final String TAG = "RxDPNetworkCacheService";

    private static final String CACHE_DIR_0 = "c0";
    private static final String CACHE_DIR_1 = "c1";

    private RxBlobCacheService cache0;
    private RxBlobCacheService cache1;

    private Context context;

    static {
        b.a("b40cf1a50f8c74db8a72aa551ebc40be");
    }

    public RxDPNetworkCacheService(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one store per directory.
     */
    private synchronized RxBlobCacheService cache0() {
        if (cache0 == null) {
            cache0 = new RxBlobCacheService(CacheOperateImpl.createInstance(context, CACHE_DIR_0));
        }
        return cache0;
    }

    private synchronized RxBlobCacheService cache1() {
        if (cache1 == null) {
            cache1 = new RxBlobCacheService(CacheOperateImpl.createInstance(context, CACHE_DIR_1));
        }
        return cache1;
    }

    /**
     * put, exec and remove for the same request must resolve to the same store, so a request's
     * defaultCacheType must not change between them.
     */
    private RxCacheService getCache(Request request) {
        switch (request.defaultCacheType()) {
            case CRITICAL:
                return cache0();
            default:
                return cache1();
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
        // Calling the accessors here opens any store not yet created before clearing it.
        cache0().clear();
        cache1().clear();
    }

    @Override
    public void remove(Request request) {
        getCache(request).remove(request);
    }
}
