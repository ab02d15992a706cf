/*
 * Sends each cache operation to one of three stores that share one DPCacheDatabaseHelper:
 * BlobCacheService stores on tables c0 and c1, and a DPServiceCacheService on c2 that is also
 * given the HttpService. Every per-request call picks its store with getCache from the request's
 * default cache type, so the reads, put, touch and remove for one request all reach the same
 * table. The stores are built lazily under the object lock, and close() shuts the shared helper.
 */
package com.dianping.dataservice.dpnetwork.impl;

import android.content.Context;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.cache.impl.BlobCacheService;
import com.dianping.dataservice.cache.impl.CacheDBOperateImpl;
import com.dianping.dataservice.cache.impl.DPServiceCacheService;
import com.dianping.dataservice.dpnetwork.DPNetworkRequest;
import com.dianping.dataservice.dpnetwork.IDPNetworkEventManager;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.util.Log;

public class DPNetworkCacheService implements CacheService {

    private static final String TAG = "dpnetwork";

    private Context context;

    private DPCacheDatabaseHelper dbHelper;
    /**
     * Each store stays null until its synchronized getter first builds it.
     */
    private BlobCacheService cache0;
    private BlobCacheService cache1;

    private DPServiceCacheService cache2;

    private HttpService httpService;
    private IDPNetworkEventManager eventManager;

    public DPNetworkCacheService(Context context, HttpService httpService, IDPNetworkEventManager eventManager) {
        this.context = context;
        this.httpService = httpService;
        this.eventManager = eventManager;
        dbHelper = new DPCacheDatabaseHelper(context);
    }

    public synchronized void close() {
        dbHelper.close();
    }

    /**
     * Trims only the c1 store and reads the field without building it, so it returns 0 until some
     * request has used c1.
     */
    public int trimToCount(int maxCount) {
        return cache1 != null ? cache1.trimToCount(maxCount) : 0;
    }

    private synchronized BlobCacheService cache0() {
        if (cache0 == null)
            cache0 = new BlobCacheService(new CacheDBOperateImpl(dbHelper, "c0"));
        return cache0;
    }

    private synchronized BlobCacheService cache1() {
        if (cache1 == null)
            cache1 = new BlobCacheService(new CacheDBOperateImpl(dbHelper, "c1"));
        return cache1;
    }

    private synchronized DPServiceCacheService cache2() {
        if (cache2 == null) {
            cache2 = new DPServiceCacheService(httpService, new CacheDBOperateImpl(dbHelper, "c2"));
        }
        return cache2;
    }

    /**
     * NORMAL, HOURLY and DAILY share c1, CRITICAL uses c0 and SERVICE uses c2; a request that is
     * not a DPNetworkRequest, or a type not listed here, falls through to c1.
     */
    private CacheService getCache(Request req) {
        if (req instanceof DPNetworkRequest) {
            CacheType t = ((DPNetworkRequest) req).defaultCacheType();
            switch (t) {
                case NORMAL:
                case HOURLY:
                case DAILY:
                    return cache1();
                case CRITICAL:
                    return cache0();
                case SERVICE:
                    return cache2();
            }
        }
        return cache1(); // 默认使用
    }

    @Override
    public void exec(HttpRequest req, RequestHandler<HttpRequest, HttpResponse> handler) {
        CacheService cache = getCache(req);
        cache.exec(req, handler);
    }

    @Override
    public HttpResponse execSync(HttpRequest req) {
        CacheService cache = getCache(req);
        HttpResponse resp = cache.execSync(req);
        return resp;
    }

    @Override
    public void abort(HttpRequest req, RequestHandler<HttpRequest, HttpResponse> handler, boolean mayInterruptIfRunning) {
        CacheService cache = getCache(req);
        cache.abort(req, handler, mayInterruptIfRunning);
    }

    @Override
    public boolean put(Request key, HttpResponse response, long time) {
        CacheService cache = getCache(key);
        boolean result = cache.put(key, response, time);
        return result;
    }

    @Override
    public boolean touch(Request key, long time) {
        CacheService cache = getCache(key);
        boolean result = cache.touch(key, time);
        return result;
    }

    @Override
    public void remove(Request key) {
        if (Log.isLoggable(3)) {
            Log.d(TAG, "mapi cache delete " + key.url());
        }
        CacheService cache = getCache(key);
        cache.remove(key);
    }

    /**
     * Goes through the getters, so a store not yet built is created just to be cleared, and all
     * three tables are emptied.
     */
    @Override
    public void clear() {
        Log.i(TAG, "mapi cache clear");
        cache0().clear();
        cache1().clear();
        cache2().clear();
    }

}
