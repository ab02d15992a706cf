/*
 * Serves cached HTTP answers from one ICacheDBOperate table keyed by url. exec records the handler
 * in running, does the lookup with execSync on a background thread, judges freshness there, and
 * then posts to the main looper. Delivery happens only if that same request and handler pair is
 * still recorded, so abort, or a later exec of an equal request with another handler, stops it.
 * put stores only byte[] results of non-POST requests, with no header string.
 */
package com.dianping.dataservice.cache.impl;

import android.os.Handler;
import android.os.Looper;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.cache.ICacheDBOperate;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps answers as blobs in one cache table, keyed by url. A lookup finishes with an answer that
 * is still fresh for the request's cache type, and fails otherwise; a failure carries the expired
 * answer as its result when there is one. Lookups run off the main thread and call back on it.
 * A POST always ignores the cache (MApiRequest.post): its answer is neither kept nor found.
 */
public class BlobCacheService implements CacheService {

    /**
     * One thread serves every instance, so all lookups run one at a time in the order they were
     * submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final ICacheDBOperate db;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each pending request to the handler its exec was given. The request's equals and
     * hashCode decide which requests count as the same.
     */
    private final ConcurrentHashMap<HttpRequest, RequestHandler<HttpRequest, HttpResponse>> running = new ConcurrentHashMap<>();

    public BlobCacheService(ICacheDBOperate db) {
        this.db = db;
    }

    protected String key(Request request) {
        return request.url();
    }

    /**
     * The window is compared with a difference of currentTimeMillis values, so it is in
     * milliseconds. A request that is not an MApiRequest, or one with no cache type, gets the
     * window of NORMAL.
     */
    private static long maxAge(Request request) {
        if (request instanceof MApiRequest) {
            CacheType type = ((MApiRequest) request).defaultCacheType();
            if (type != null) {
                return type.maxAge();
            }
        }
        return CacheType.NORMAL.maxAge();
    }

    @Override
    public void exec(final HttpRequest request, final RequestHandler<HttpRequest, HttpResponse> handler) {
        running.put(request, handler);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final BasicCacheResponse response = execSync(request);
                // Example: a row stored at time 1000, read at 5000, has age 4000. With a maxAge of
                // 3000 it goes to onRequestFailed, with the stale bytes still as its result. A row
                // stamped in the future has a negative age and counts as fresh.
                final boolean fresh = response.result() != null
                        && System.currentTimeMillis() - response.time() < maxAge(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The two-argument remove checks and clears the registration in one atomic
                        // step, so of abort and this delivery only the first to run takes effect.
                        if (!running.remove(request, handler)) {
                            return;
                        }
                        if (fresh) {
                            handler.onRequestFinish(request, response);
                        } else {
                            handler.onRequestFailed(request, response);
                        }
                    }
                });
            }
        });
    }

    @Override
    public BasicCacheResponse execSync(HttpRequest request) {
        // A miss gives time 0, a null result and an error string, which exec reports as a failure.
        Cache cache = "POST".equals(request.method()) ? null : db.get(key(request));
        if (cache == null) {
            return new BasicCacheResponse(0, null, null, "not cached");
        }
        return new BasicCacheResponse(cache.time, cache.data, cache.header, null);
    }

    @Override
    public void abort(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler, boolean mayInterruptIfRunning) {
        running.remove(request, handler);
    }

    @Override
    public boolean put(Request request, HttpResponse response, long time) {
        // The POST check applies only to an HttpRequest. Any other kind of Request with a byte[]
        // result is stored by its url.
        if (!(response.result() instanceof byte[])
                || request instanceof HttpRequest && "POST".equals(((HttpRequest) request).method())) {
            return false;
        }
        return db.insert(key(request), (byte[]) response.result(), time, null);
    }

    @Override
    public boolean touch(Request request, long time) {
        return db.touch(key(request), time);
    }

    @Override
    public void remove(Request request) {
        db.remove(key(request));
    }

    @Override
    public void clear() {
        db.clear();
    }

    /** Keeps the newest count rows; returns how many were removed. */
    public int trimToCount(int count) {
        // getTime(count) is the time of the count-th newest row. It is 0 when count or fewer rows
        // exist and -1 on error, so only a positive time leads to trimming by that cutoff.
        long time = db.getTime(count);
        return time > 0 ? db.trimToTime(time) : 0;
    }
}
