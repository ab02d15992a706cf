/*
 * Serves HTTP requests from a local cache table, and revalidates stale entries with the network
 * when they carry an ETag. exec registers a Session keyed by the request and posts it to a handler
 * on a daemon looper. That handler reads the stored entry through execSync, then either hands it
 * back at once or sends a conditional GET through the HttpService and writes a 2xx answer back
 * with put. Results go to a main-thread handler, which removes the session and calls the caller's
 * handler. All three steps share the session map, so abort only has to drop the entry for the
 * result to be discarded.
 */
package com.dianping.dataservice.cache.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.cache.ICacheDBOperate;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.dataservice.mapi.BaseMApiRequest;
import com.dianping.nvnetwork.util.DaemonLooper;
import com.dianping.util.Log;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class DPServiceCacheService implements CacheService {
    static {
        b.a("bc0f5abaa65181991d357b862d0e5982");
    }

    private static final String TAG = "dpservicecache";

    private final AtomicInteger count = new AtomicInteger();
    private ICacheDBOperate dbOperate;
    private HttpService httpService;
    /**
     * Maps each in-flight request to its Session. An entry exists from exec until the main-thread
     * handler removes it or abort drops it. Lookups use the request's equals and hashCode.
     */
    private final ConcurrentHashMap<Request, DPServiceCacheService.Session> runningSession = new ConcurrentHashMap<Request, DPServiceCacheService.Session>();

    // Delivers finished sessions to their handlers on the main thread
    private final Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            DPServiceCacheService.Session session = (DPServiceCacheService.Session) msg.obj;
            // Removing here, rather than only reading, means each session is delivered at most
            // once. A null means abort already dropped it, so the result is discarded without a
            // callback.
            DPServiceCacheService.Session removed = runningSession.remove(session.request);
            if (removed == null)
                return;

            HttpResponse res = removed.response;
            // A null result, such as the "error." response for a cache miss or a failed
            // revalidation, is reported as a failure.
            if (res.result() != null) {
                removed.handler.onRequestFinish(removed.request, res);
            } else {
                removed.handler.onRequestFailed(removed.request, res);
            }
        }
    };

    private final Handler dhandler = new Handler(DaemonLooper.getLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Looks the session up again by request, so one aborted between exec and this point is
            // skipped without reading the cache.
            final DPServiceCacheService.Session s = runningSession.get(((DPServiceCacheService.Session) msg.obj).request);
            if (s == null)
                return;

            BasicCacheResponse cacheResp = execSync(s.request);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("Cache-Support", "true"));

            s.request.addHeaders(nameValuePairs);

            // Goes to the network only when there is cached data, its stored time has passed and
            // the stored headers include a non-empty etag. The stored time is an expiry, because
            // insert and put add Cache-Policy seconds to the write time. An entry written at
            // 1,000,000 ms with Cache-Policy 60 stays fresh until 1,060,000 ms.
            if (cacheResp.result() != null && System.currentTimeMillis() > cacheResp.time() && !TextUtils.isEmpty(
                    getHeaderValue(cacheResp.headers(), "etag", ""))) {
                JSONObject json = null;
                try {
                    // headerListToJsonString lowercased the stored header names, which is why the
                    // lookups below use lowercase keys. optString yields an empty string for a
                    // missing key.
                    json = new JSONObject(cacheResp.headerJsonString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nameValuePairs.add(new BasicNameValuePair("If-None-Match", json.optString("etag")));
                nameValuePairs.add(new BasicNameValuePair("If-Modified-Since", json.optString("last-modified")));
                s.request.addHeaders(nameValuePairs);
                httpService().exec(
                        new BasicHttpRequest(s.request.url(), "GET", null, s.request.headers()),
                        new FullRequestHandle<HttpRequest, HttpResponse>() {
                    @Override
                    public void onRequestStart(HttpRequest request) {
                        s.time = -SystemClock.elapsedRealtime();
                    }

                    @Override
                    public void onRequestProgress(HttpRequest request, int cur, int total) {

                    }

                    @Override
                    public void onRequestFinish(HttpRequest req, HttpResponse res) {
                        if (res.statusCode() / 100 != 2) {
                            onRequestFailed(req, res);
                            return;
                        }

                        BasicHttpResponse newResponse = null;

                        // A Cache-Hit header of true means the server confirms the cached copy, so
                        // the stored body is reused with the new headers.
                        if ("true".equals(getHeaderValue(res.headers(), "Cache-Hit", "false"))) {
                            newResponse = new BasicHttpResponse(res.statusCode(), cacheResp.result(), res.headers(), null);
                        } else {
                            byte[] result = (byte[]) res.result();
                            newResponse = new BasicHttpResponse(res.statusCode(), result, res.headers(), null);//304不进入这里
                        }

                        // Writes the entry back with the current time, which moves its expiry
                        // forward by the new Cache-Policy value.
                        put(s.request, newResponse, System.currentTimeMillis());

                        s.response = newResponse;
                        mhandler.sendMessage(mhandler.obtainMessage(0, s));
                    }

                    @Override
                    public void onRequestFailed(HttpRequest request, HttpResponse res) {
                        // Any non-2xx status or network failure yields a response with no result,
                        // which mhandler reports as a failure carrying the HTTP error.
                        s.response = new BasicCacheResponse(0, null, null, res.error());
                        mhandler.sendMessage(mhandler.obtainMessage(0, s));
                    }


                });
                return;
            } else {
                // Fresh entries, misses and entries without an etag are returned as read. A miss
                // has a null result and so ends in onRequestFailed.
                s.response = cacheResp;
                mhandler.sendMessage(mhandler.obtainMessage(0, s));
                return;

            }
        }
    };

    public DPServiceCacheService(HttpService httpService, ICacheDBOperate ds) {
        dbOperate = ds;
        this.httpService = httpService;

        // count mirrors the number of stored rows. It changes only when an insert, remove or
        // trim succeeds.
        count.set(dbOperate.count());
    }

    private HttpService httpService() {
        return httpService;
    }

    public long getTime(String key) {
        return dbOperate.getTime(key);
    }

    @Override
    public void remove(Request request) {
        remove(key(request));
    }

    public void remove(String key) {
        if (dbOperate.remove(key))
            count.decrementAndGet();
    }

    /**
     * The expiry is time plus the Cache-Policy header in seconds, or 0 when the header is absent.
     * A non-numeric value makes Long.valueOf throw NumberFormatException. The cast expects a
     * byte[] result, which put checks before calling here.
     */
    public boolean insert(String key, HttpResponse response, long time) {
        boolean result = dbOperate.insert(key, (byte[]) response.result(), time + Long.valueOf(getHeaderValue(response.headers(), "Cache-Policy", "0")) * 1000,
                headerListToJsonString(response.headers()));
        if (result) count.incrementAndGet();
        return result;
    }

    public int count() {
        return count.get();
    }

    @Override
    public boolean put(Request request, HttpResponse response, long time) {
        return put(key(request), response, time);
    }

    /**
     * Only byte[] results are cached. A negative stored time is taken to mean no row exists, so
     * the entry is inserted and counted. Otherwise the row is updated in place, the count is left
     * unchanged, and success means at least one row changed.
     */
    public boolean put(String key, HttpResponse response, long time) {
        if (!(response.result() instanceof byte[]))
            return false;
        if (getTime(key) < 0) { //insert
            return insert(key, response, time);
        } else {//update
            return dbOperate.update(key, (byte[]) response.result(), time + Long.valueOf(getHeaderValue(response.headers(), "Cache-Policy", "0")) * 1000,
                    headerListToJsonString(response.headers())) > 0;
        }
    }

    @Override
    public boolean touch(Request request, long time) {
        return touch(key(request), time);
    }

    public boolean touch(String key, long time) {
        return dbOperate.touch(key, time);
    }

    @Override
    public void clear() {
        dbOperate.clear();
        count.set(0);
    }

    public synchronized void close() {
    }


    /**
     * The parameter shadows the count field, so count() is the stored total and count is the
     * target. With 120 rows stored and a target of 100, pending is 20. The store is then asked for
     * a time for the target, trimToTime deletes by that time, and the deleted rows are subtracted
     * from the total. A non-positive time trims nothing.
     */
    public synchronized int trimToCount(int count) {
        int pending = count() - count;
        if (pending <= 0)
            return 0;
        long time = dbOperate.getTime(count);
        if (time <= 0)
            return 0;
        else
            return trimToTime(time);
    }

    public synchronized int trimToTime(long time) {
        int deleted = dbOperate.trimToTime(time);
        count.addAndGet(-deleted);
        return deleted;
    }

    @Override
    public BasicCacheResponse execSync(HttpRequest req) {
        Cache cache = dbOperate.get(key(req));
        if (cache == null)
            return new BasicCacheResponse(0, null, null, "error.");
        return new BasicCacheResponse(cache.time, cache.data, cache.header, null);
    }

    @Override
    public void exec(HttpRequest request,
                     RequestHandler<HttpRequest, HttpResponse> handler) {
        Session s = new Session(request, handler);

        // putIfAbsent rejects a request that is already in flight without calling the handler, so
        // the first session keeps its callbacks.
        if (runningSession.putIfAbsent(request, s) != null) {
            Log.e(TAG, "cannot exec duplicate request (same instance)");
            return;
        }

        // onRequestStart runs on the caller's thread before the lookup is queued.
        if (handler instanceof FullRequestHandle<?, ?>)
            ((FullRequestHandle<HttpRequest, HttpResponse>) handler).onRequestStart(request);

        dhandler.sendMessage(dhandler.obtainMessage(0, s));
    }

    @Override
    public void abort(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler, boolean isAllInterested) {
        // Only the handler that started the request may abort it. The two-argument remove leaves a
        // newer session for the same request untouched. Work that is queued or running later finds
        // no session, so the handler is not called.
        Session s = runningSession.get(request);
        if (s == null || s.handler != handler)
            return;

        runningSession.remove(request, s);
    }

    public int runningCount() {
        return runningSession.size();
    }

    /**
     * Per-request state passed between the two handlers: the request and the caller's handler,
     * plus the response filled in just before delivery.
     */
    private static class Session {
        public RequestHandler<HttpRequest, HttpResponse> handler;
        public HttpResponse response;
        public int requestBytes;
        public HttpRequest request;
        public long time;

        public Session(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
            this.request = request;
            this.handler = handler;
        }
    }

    /**
     * 获取一个响应中指定的Header值
     *
     * @param headers      Response的Headers
     * @param name         指定Header的Key
     * @param defaultValue 默认兜底的Value
     * @return 该值存在时，返回指定Value；不存在时，返回defaultValue
     */
    private String getHeaderValue(List<NameValuePair> headers, String name, String defaultValue) {
        // Names match ignoring case and the first match wins. A null list or name gives the
        // default.
        if (headers == null || name == null) {
            return defaultValue;
        }

        for (NameValuePair header : headers) {
            if (name.equalsIgnoreCase(header.getName()))
                return header.getValue();
        }

        return defaultValue;
    }

    /**
     * Names are lowercased, so later lookups by "etag" and "last-modified" match whatever case the
     * server used. If a name repeats, the last value wins, and null headers give null.
     */
    private String headerListToJsonString(List<NameValuePair> headers) {
        if (headers == null)
            return null;
        JSONObject json = new JSONObject();
        try {
            for (NameValuePair item : headers) {
                json.put(item.getName().toLowerCase(), item.getValue());
            }
        } catch (JSONException e) {
        }
        return json.toString();
    }

    private String key(Request request) {
        // A non-empty cache key from a BaseMApiRequest takes precedence. Otherwise the URL is the
        // key, so requests with the same URL share one row.
        if (request instanceof BaseMApiRequest) {
            String cacheKey = ((BaseMApiRequest) request).getCackeKey();
            if (!TextUtils.isEmpty(cacheKey)) {
                return cacheKey;
            }
        }
        return request.url();
    }
}
