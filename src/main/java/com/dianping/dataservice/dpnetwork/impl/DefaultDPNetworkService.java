/*
 * Runs each DPNetworkRequest through a cache-first or network-first flow. exec registers a Session
 * in DPNetworkSessionManager and tracks its phase in status. The cache and HTTP callbacks look the
 * session up by request and mostly act only when the status matches, so callbacks for aborted or
 * switched sessions are dropped. Cache hits, stale-cache fallbacks and network replies all end in
 * onNetworkRequestFinish or onNetworkRequestFailed, which apply the response interceptor and the
 * handler preprocessor, call the caller's handler and remove the session. Successful byte bodies
 * are written back to the cache on the daemon looper, and execSync and the Observable methods
 * block on exec.
 */
package com.dianping.dataservice.dpnetwork.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.cache.impl.BasicCacheResponse;
import com.dianping.dataservice.dpnetwork.DPNetworkConfig;
import com.dianping.dataservice.dpnetwork.DPNetworkRequest;
import com.dianping.dataservice.dpnetwork.DPNetworkResponse;
import com.dianping.dataservice.dpnetwork.DPNetworkService;
import com.dianping.dataservice.dpnetwork.IDPNetworkEvent;
import com.dianping.dataservice.dpnetwork.IDPNetworkEventManager;
import com.dianping.dataservice.dpnetwork.PreprocessorRequestHandler;
import com.dianping.dataservice.dpnetwork.impl.DPNetworkSessionManager.Session;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.fork.ForkHttpService;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.dataservice.http.impl.InnerHttpResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.util.BlockingItem;
import com.dianping.nvnetwork.util.DaemonLooper;
import com.dianping.util.Log;

import java.io.InputStream;
import java.util.Collections;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;
import rx.functions.Func1;

public class DefaultDPNetworkService implements DPNetworkService {

    private static final String TAG = "dpnetwork";

    private Context context;
    private DPNetworkConfig dpNetworkConfig;
    private DPNetworkCacheService cache;
    protected ForkHttpService http;

    private IDPNetworkEventManager eventManager;


    /**
     * One handler serves all HTTP calls; it finds each call's Session by request, and abort passes
     * this same instance to http().abort.
     */
    private final HttpHandler httpHandler = new HttpHandler();
    /**
     * Holds the Session of each running request; sessions are added in exec and removed on
     * delivery or abort.
     */
    private DPNetworkSessionManager requestManager = DPNetworkSessionManager.getInstance();

    public DefaultDPNetworkService(Context context, DPNetworkConfig config) {
        this.context = context;

        // set default values
        if (config == null)
            config = new DPNetworkConfig();

        this.dpNetworkConfig = config;
        this.eventManager = dpNetworkConfig.getNetworkEventManager();
        // The default monitor listener is added only when statistics are enabled and a monitor is
        // set.
        if (!config.isStatisticsDisabled() && config.getMonitor() != null) {
            eventManager.registeEvent(new DefaultNetworkEventImpl(config.getMonitor()));
        }
    }

    /**
     * Built lazily on top of http(), so the cache service and the network path share one
     * ForkHttpService and the same event manager.
     */
    public synchronized CacheService cache() {
        if (cache == null)
            cache = new DPNetworkCacheService(context, http(), eventManager);
        return cache;
    }

    /**
     * Runs on the daemon looper and reads the field instead of calling cache(), so nothing is
     * built or trimmed before the cache exists; only the c1 store is trimmed.
     */
    public void asyncTrimToCount(final int maxCount) {
        Handler h = new Handler(DaemonLooper.getLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                CacheService c = cache;
                if (c != null) {
                    int deleted = ((DPNetworkCacheService) c).trimToCount(maxCount);
                    Log.i(TAG, "trim dp cache, deleted=" + deleted);
                }
            }
        });
    }

    protected synchronized HttpService http() {
        if (http == null) {
            http = new ForkHttpService(context, dpNetworkConfig);
        }
        return http;
    }

    /**
     * Closes only a cache that has been built; the HTTP service is not touched here.
     */
    public synchronized void close() {
        if (cache != null)
            cache.close();
    }

    /**
     * A null session means addRequest refused the request, which the log reports as the same
     * instance already running; the handler then gets no callback at all.
     */
    public void exec(DPNetworkRequest req, RequestHandler handler) {
        Session s = requestManager.addRequest(req, handler);
        if (s == null) {
            Log.e(TAG, "cannot exec duplicate request (same instance)");
            return;
        }

        if (handler instanceof FullRequestHandle) {
            FullRequestHandle rh = (FullRequestHandle) handler;
            rh.onRequestStart(req);
        }

        eventManager.onStart(req);

        // status: 1 = reading cache, 2 = network, 3 = network failed and reading cache, 0 = aborted
        if (req.defaultCacheType() == CacheType.NORMAL || req.defaultCacheType() == CacheType.HOURLY
                || req.defaultCacheType() == CacheType.DAILY || req.defaultCacheType() == CacheType.SERVICE) {
            // Cache-first types start in status 1; if the read fails, cacheHandler moves the
            // session on to the network.
            s.startTime = SystemClock.elapsedRealtime();
            s.status = 1;
            eventManager.onCacheStart(req);
            cache().exec(req, cacheHandler);
        } else {
            // CRITICAL and any other type go to the network first in status 2 and read the cache
            // only after a network failure.
            s.startTime = SystemClock.elapsedRealtime();
            s.status = 2;
            eventManager.onNetworkStart(req);
            http().exec(req, httpHandler);
        }
    }

    /**
     * Blocks the calling thread until either handler callback stores the response or waitTime runs
     * out. Aborting such a request removes its session, so no callback fires and the call waits
     * out the whole timeout.
     */
    public DPNetworkResponse execSync(DPNetworkRequest req) {
        Log.w(TAG, "execSync: (TIP: do not try to abort sync request)");
        final BlockingItem<DPNetworkResponse> item = new BlockingItem<DPNetworkResponse>();

        exec(req, new RequestHandler<DPNetworkRequest, DPNetworkResponse>() {

            @Override
            public void onRequestFinish(DPNetworkRequest req, DPNetworkResponse resp) {
                item.put(resp);
            }

            @Override
            public void onRequestFailed(DPNetworkRequest req, DPNetworkResponse resp) {
                item.put(resp);
            }
        });

        DPNetworkResponse resp;
        try {
            resp = item.tryTake(waitTime(req));
        } catch (Exception e) {
            // If tryTake throws, the caller still gets a response: status 0, no result, and the
            // exception as its error.
            resp = new BasicDPNetworkResponse(0, null, Collections.emptyList(), null, e);
        }
        return resp;
    }

    /**
     * A request with a non-null method other than GET waits 10000; every other request uses the
     * configured timeout, with 0 meaning 25000. Example: a POST waits 10000 even when the config
     * says 60000, while a GET with timeout 0 waits 25000.
     */
    private long waitTime(HttpRequest req) {
        if (req.method() != null && !"GET".equals(req.method())) {
            return 10000l;
        }
        return dpNetworkConfig.getTimeout() == 0 ? 25000l : (long) dpNetworkConfig.getTimeout();
    }

    /**
     * defer postpones execSync until subscription, so each subscriber runs its own blocking
     * request on its subscribing thread.
     */
    public <T extends DPNetworkResponse> Observable<T> getResponse(final DPNetworkRequest req) {

        Observable<T> respObservable = Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                Observable<T> respOjb = (Observable) Observable.just(execSync(req));
                return respOjb;
            }
        });
        return respObservable;
    }

    public <R> Observable<R> getObjectResponse(DPNetworkRequest req) {
        Observable<DPNetworkResponse> respObservable = getResponse(req);
        Observable<R> objectRespObservable = respObservable.flatMap(new Func1<DPNetworkResponse, Observable<R>>() {
            @Override
            public Observable<R> call(final DPNetworkResponse dpNetworkResponse) {
                return Observable.create(new Observable.OnSubscribe<R>() {
                    @Override
                    public void call(Subscriber<? super R> subscriber) {
                        // A response with no result or with an error becomes onError with a
                        // DPNetworkRequestException passed through warpDPNetworkException.
                        // Otherwise the result is emitted once and the stream completes, and each
                        // step is skipped if the subscriber has unsubscribed.
                        if (dpNetworkResponse.result() == null || dpNetworkResponse.error() != null) {
                            if (!subscriber.isUnsubscribed())
                                subscriber.onError(warpDPNetworkException(new DPNetworkRequestException(dpNetworkResponse)));
                        } else {
                            if (!subscriber.isUnsubscribed()) {
                                try {
                                    R obj = (R) dpNetworkResponse.result();
                                    subscriber.onNext(obj);
                                } catch (ClassCastException e) {
                                    subscriber.onError(e);
                                    return;
                                }
                            }
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onCompleted();
                            }
                        }
                    }
                });
            }
        });
        return objectRespObservable;
    }

    /**
     * Hook for subclasses to map the exception; here it is returned unchanged.
     */
    protected Exception warpDPNetworkException(DPNetworkRequestException e) {
        return e;
    }

    /**
     * Acts only when the session exists and was registered with this exact handler instance, and
     * the handler gets no callback. Only the network phase (status 2) cancels the HTTP call; a
     * pending cache read is left to finish, and its callback then finds no session and is ignored.
     */
    public void abort(DPNetworkRequest req, RequestHandler handler, boolean mayInterruptIfRunning) {
        if (req == null)
            return;

        Session s = requestManager.getRequestSession(req);
        if (s != null && s.handler == handler) {
            eventManager.abort(req);
            requestManager.removeRequest(req, s);
            if (s.status == 2)
                http().abort(req, httpHandler, true);
            else if (s.status == 1 && Log.isLoggable(3))
                Log.d(TAG, "abort (cache." + req.defaultCacheType() + ") " + req.url());
            // Status 0 makes the handlers that test status take neither the cache branch nor the
            // network branch for this Session object.
            s.status = 0;
        }
    }

    /**
     * Nothing to reset in this implementation.
     */
    public void resetTunnel() {
    }

    /**
     * The preprocessor receives the interceptor's result, or the raw response when that result is
     * null. A null final result falls back to the raw response.
     */
    private void onNetworkRequestFailed(Session session, DPNetworkRequest request,
                                        DPNetworkResponse response) {

        DPNetworkResponse resp = null;
        if (dpNetworkConfig.getResponseInterceptor() != null) {
            resp = dpNetworkConfig.getResponseInterceptor().processResponse(request, response);
        }

        if (resp == null) {
            resp = response;
        }

        if (session.handler instanceof PreprocessorRequestHandler) {
            resp = ((PreprocessorRequestHandler) session.handler).preprocessorResponse(request, resp);
        }

        if (resp == null) {
            resp = response;
        }

        // Failure is reported whatever the interceptor or preprocessor returned, with event code
        // 1; the session is removed only after the handler returns.
        eventManager.onFailed(request, resp, 1);
        session.handler.onRequestFailed(request, resp);
        requestManager.removeRequest(request, session);
    }

    /**
     * Shared end point for network replies, cache hits and stale-cache fallbacks; it runs the same
     * interceptor and preprocessor chain as the failed path, and the final response decides which
     * callback fires.
     */
    private void onNetworkRequestFinish(Session session, DPNetworkRequest request,
                                        DPNetworkResponse response) {

        DPNetworkResponse resp = null;
        if (dpNetworkConfig.getResponseInterceptor() != null) {
            resp = dpNetworkConfig.getResponseInterceptor().processResponse(request, response);
        }

        if (resp == null) {
            resp = response;
        }

        if (session.handler instanceof PreprocessorRequestHandler) {
            resp = ((PreprocessorRequestHandler) session.handler).preprocessorResponse(request, resp);
        }

        if (resp == null) {
            resp = response;
        }

        // Success needs a non-null result and no error, so the chain can turn a reply into a
        // failure; for example, a cache hit whose stored bytes are null reaches onRequestFailed.
        if (resp == null || resp.error() != null || resp.result() == null) {
            eventManager.onFailed(request, resp, 1);
            session.handler.onRequestFailed(request, resp);
        } else {
            eventManager.onFinish(request, resp);
            session.handler.onRequestFinish(request, resp);
        }
        requestManager.removeRequest(request, session);
    }


    /**
     * Receives ForkHttpService callbacks; each method acts only while the session is in status 2,
     * so replies after an abort or after a switch to the cache are dropped.
     */
    private class HttpHandler implements FullRequestHandle<HttpRequest, HttpResponse> {

        @Override
        public void onRequestStart(HttpRequest req) {
            Session s = requestManager.getRequestSession(req);
            if (s != null && s.status == 2) {
                // Records the request body size from available(); an exception leaves requestBytes
                // unchanged.
                InputStream ins = s.request.input();
                try {
                    s.requestBytes = ins == null ? 0 : ins.available();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onRequestProgress(HttpRequest req, int progress, int total) {
            Session s = requestManager.getRequestSession(req);
            if (s != null && s.status == 2) {
                if (s.handler instanceof FullRequestHandle) {
                    FullRequestHandle rh = (FullRequestHandle) s.handler;
                    rh.onRequestProgress((DPNetworkRequest) req, progress, total);
                }
                eventManager.onProgress(req);
            }
        }

        @Override
        public void onRequestFinish(HttpRequest req, HttpResponse response) {
            Session s = requestManager.getRequestSession(req);
            if (s != null && s.status == 2) {
                s.httpResponse = response;
                DPNetworkRequest dpreq = (DPNetworkRequest) req;

                // Wraps the HTTP reply into a DPNetworkResponse that keeps its status, headers,
                // error and raw result.
                DPNetworkResponse networkResponse = new BasicDPNetworkResponse(response.statusCode(),
                        response.result(), response.headers(), (byte[]) response.result(),
                        response.error());


                ((InnerHttpResponse) networkResponse).source = ((InnerHttpResponse) response).source;
                ((InnerHttpResponse) networkResponse).tunnel = ((InnerHttpResponse) response).tunnel;

                eventManager.onNetworkFinish(dpreq, networkResponse);

                // Any 2xx status, for example 200 or 204 (n/100 == 2), is delivered first. Only
                // then, and only for a byte[] body, is a cache write queued on the daemon looper
                // with message code 1.
                if (response.statusCode() / 100 == 2) {
                    onNetworkRequestFinish(s, dpreq, networkResponse);
                    if (response.result() instanceof byte[]) {
                        byte[] successResponse_bytes = (byte[]) response.result();
                        s.writeToCache = successResponse_bytes;
                        dhandler.sendMessage(dhandler.obtainMessage(1, s));
                    }
                } else if ((dpreq.defaultCacheType() == CacheType.NORMAL
                        || dpreq.defaultCacheType() == CacheType.HOURLY
                        || dpreq.defaultCacheType() == CacheType.DAILY) && s.cacheResponse != null
                        && s.cacheResponse instanceof BasicCacheResponse) {
                    // For cache-first types, cacheResponse holds what the cache reported as failed
                    // before this network try. When it is a BasicCacheResponse, its bytes and time
                    // are delivered as a cache-flagged success in place of the error status.
                    BasicCacheResponse cacheResponse = (BasicCacheResponse) s.cacheResponse;
                    byte[] bytes = (byte[]) cacheResponse.result();
                    DPNetworkResponse r = new BasicDPNetworkResponse(0,
                            bytes, Collections.emptyList(), bytes, null, true, cacheResponse.time());
                    onNetworkRequestFinish(s, dpreq, r);
                } else if (dpreq.defaultCacheType() == CacheType.CRITICAL) {
                    // A CRITICAL request that got a non-2xx reply falls back to the c0 cache in
                    // status 3; cacheHandler then delivers either the cached bytes or this stored
                    // HTTP response.
                    s.status = 3;
                    eventManager.onCacheStart(dpreq);
                    cache().exec(req, cacheHandler);
                } else {
                    // Any other non-2xx reply goes through the finish path, which reports success
                    // if it still carries a result and no error, for example a 404 with a body;
                    // nothing is cached.
                    onNetworkRequestFinish(s, dpreq, networkResponse);
                }
            }
        }

        /**
         * Mirrors the non-2xx branches of onRequestFinish, but the wrapped response has no result,
         * and when no cache fallback applies it goes to the failed path after onNetworkFailed was
         * told with code 0.
         */
        @Override
        public void onRequestFailed(HttpRequest req, HttpResponse response) {
            Session s = requestManager.getRequestSession(req);
            if (s != null && s.status == 2) {
                DPNetworkRequest dpreq = (DPNetworkRequest) req;
                s.httpResponse = response;
                DPNetworkResponse dpresp = new BasicDPNetworkResponse(response.statusCode(),
                        null, response.headers(), null, response.error());

                ((InnerHttpResponse) dpresp).source = ((InnerHttpResponse) response).source;
                ((InnerHttpResponse) dpresp).tunnel = ((InnerHttpResponse) response).tunnel;

                eventManager.onNetworkFailed(dpreq, dpresp, 0);

                if ((dpreq.defaultCacheType() == CacheType.NORMAL || dpreq.defaultCacheType() == CacheType.HOURLY
                        || dpreq.defaultCacheType() == CacheType.DAILY) && s.cacheResponse != null
                        && s.cacheResponse instanceof BasicCacheResponse) {
                    BasicCacheResponse cacheResponse = (BasicCacheResponse) s.cacheResponse;
                    byte[] bytes = (byte[]) cacheResponse.result();
                    DPNetworkResponse r = new BasicDPNetworkResponse(0,
                            bytes, Collections.emptyList(), bytes, null, true, cacheResponse.time());
                    onNetworkRequestFinish(s, dpreq, r);
                } else if (dpreq.defaultCacheType() == CacheType.CRITICAL) {
                    s.status = 3;
                    eventManager.onCacheStart(dpreq);
                    cache().exec(req, cacheHandler);
                } else {
                    onNetworkRequestFailed(s, dpreq, dpresp);
                }
            }
        }


    }

    /**
     * Runs on the daemon looper and ignores the message code. It stores the body with status 0,
     * the HTTP headers and the current wall-clock time, building the cache if needed.
     */
    private final Handler dhandler = new Handler(DaemonLooper.getLooper()) {
        public void handleMessage(Message msg) {

            Session session = (Session) msg.obj;
            if (session.writeToCache != null) {
                cache().put(session.request, new BasicHttpResponse(0, session.writeToCache,
                        session.httpResponse.headers(), null), System.currentTimeMillis());
            }

        }
    };


    /**
     * Receives cache results for sessions in status 1 (cache-first read) or 3 (CRITICAL fallback).
     */
    private final RequestHandler<HttpRequest, HttpResponse> cacheHandler = new RequestHandler<HttpRequest, HttpResponse>() {

        @Override
        public void onRequestFinish(HttpRequest req, HttpResponse response) {
            Session s = requestManager.getRequestSession(req);
            if (s != null && (s.status == 1 || s.status == 3)) {
                s.cacheResponse = response;
                DPNetworkRequest dpreq = (DPNetworkRequest) req;
                byte[] bytes = (byte[]) response.result();

                DPNetworkResponse r;
                // The entry's time comes from BasicCacheResponse; any other response type is
                // delivered with time 0.
                if (response instanceof BasicCacheResponse) {
                    r = new BasicDPNetworkResponse(0, bytes,
                            Collections.emptyList(), bytes, null, true, ((BasicCacheResponse) response).time());
                } else {
                    r = new BasicDPNetworkResponse(0, bytes, Collections.emptyList(),
                            bytes, null, true, 0);
                }
                eventManager.onCacheFinish(dpreq, r);
                // A hit is delivered through the same finish chain as a network reply and never
                // leads to a network call.
                onNetworkRequestFinish(s, dpreq, r);

                if (Log.isLoggable(3))
                    Log.d(TAG, "finish (cache." + dpreq.defaultCacheType() + ") " + req.url());
            }
        }

        @Override
        public void onRequestFailed(HttpRequest req, HttpResponse response) {

            // Runs for any session still registered and stores the failed response, so a later
            // non-2xx or failed network reply can fall back to it.
            Session s = requestManager.getRequestSession(req);
            if (s != null) {
                s.cacheResponse = response;
                if (s.status == 1) {
                    // Cache-first miss: the session switches to the network in status 2, and the
                    // cache failure is reported with code 1.
                    s.status = 2;
                    eventManager.onCacheFailed(req, response, 1);
                    eventManager.onNetworkStart(req);
                    http().exec(req, httpHandler);
                } else if (s.status == 3) {
                    // The CRITICAL fallback also failed, so the HTTP reply stored before the
                    // switch is sent again as the failure, with its result but no error, and the
                    // cache failure is reported with code 3.
                    DPNetworkResponse r = new BasicDPNetworkResponse(s.httpResponse.statusCode(),
                            s.httpResponse.result(), s.httpResponse.headers(), (byte[]) s.httpResponse.result(), null);

                    eventManager.onCacheFailed(req, r, 3);

                    onNetworkRequestFailed(s, (DPNetworkRequest) req, r);
                    if (Log.isLoggable(3))
                        Log.d(TAG, "fail (cache.CRITICAL) " + req.url());
                }
            }
        }
    };

    /**
     * Listeners go to the event manager that this service also passed to its cache service.
     */
    public void registeEventListener(IDPNetworkEvent eventListener) {
        eventManager.registeEvent(eventListener);
    }

    public void unregisteEventListener(IDPNetworkEvent eventListener) {
        eventManager.unregisteEvent(eventListener);
    }
}
