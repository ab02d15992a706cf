/*
 * Builds the response stream for one request from a cache lookup, a chain of RxInterceptor objects
 * and a final RxHttpService call. call() picks the source: for the cache-first types it reads the
 * cache and falls through to fromNetwork() only when the cached answer is not successful;
 * otherwise it goes straight to fromNetwork(). fromNetwork() threads the request through the
 * interceptors in list order via proceed() before network.exec, then stores successful answers in
 * the cache.
 */
package com.dianping.nvnetwork;

import com.dianping.nvnetwork.cache.CacheType;
import com.dianping.nvnetwork.cache.RxCacheService;
import com.dianping.nvnetwork.http.RxHttpService;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * One request through RxNVNetworkService: a fresh cached answer first (for the cached types),
 * else the interceptors and the network; a successful network answer is stored for the cached
 * types, and a CRITICAL request falls back to its cached answer of any age when the network fails.
 */
class OnSubscribeWithCache implements Observable.OnSubscribe<Response> {

    private final Request request;
    private final RxHttpService network;
    private final RxCacheService cache;
    private final List<RxInterceptor> interceptors;
    private final boolean disableStatistics;

    OnSubscribeWithCache(Request request, RxHttpService network, RxCacheService cache, List<RxInterceptor> interceptors,
                         boolean disableStatistics) {
        this.request = request;
        this.network = network;
        this.cache = cache;
        this.interceptors = interceptors;
        this.disableStatistics = disableStatistics;
    }

    /**
     * True for six types, which read the cache before the network; DISABLED and CRITICAL go to the
     * network first, and CRITICAL uses the cache only as a fallback.
     */
    private static boolean cacheFirst(CacheType type) {
        return type == CacheType.NORMAL || type == CacheType.HOURLY || type == CacheType.DAILY
                || type == CacheType.HALF_MONTH || type == CacheType.PERMANENT || type == CacheType.SERVICE;
    }

    /**
     * Recursive chain: the interceptor at index gets a chain whose proceed calls this method with
     * index + 1 and whatever request it passes on, so an interceptor can replace the request for
     * those after it. Example with two interceptors: proceed(0) runs interceptor 0, which calls
     * proceed(1), which runs interceptor 1, whose proceed(2) reaches network.exec. With an empty
     * list the request goes straight to the network.
     */
    private Observable<Response> proceed(final int index, final Request req) {
        if (index < interceptors.size()) {
            return interceptors.get(index).intercept(new RxInterceptor.RxChain() {
                @Override
                public Request request() {
                    return req;
                }

                @Override
                public Observable<Response> proceed(Request next) {
                    return OnSubscribeWithCache.this.proceed(index + 1, next);
                }
            });
        }
        return network.exec(req);
    }

    private Observable<Response> fromNetwork() {
        final CacheType type = request.defaultCacheType();
        // Cache writes and the CRITICAL fallback use the caller's request, not the one the
        // interceptors may have replaced, so the cache key stays the caller's.
        return proceed(0, request).flatMap(new Func1<Response, Observable<Response>>() {
            @Override
            public Observable<Response> call(final Response response) {
                if (response.isSuccess()) {
                    // Every type but DISABLED stores a success, CRITICAL included; that stored
                    // answer is what the CRITICAL fallback below reads.
                    if (type != CacheType.DISABLED) {
                        cache.put(request, response);
                    }
                    return Observable.just(response);
                }
                if (type == CacheType.CRITICAL) {
                    // The cached answer wins only when the cache service reports it successful;
                    // otherwise the network failure is passed on unchanged.
                    return cache.exec(request).map(new Func1<Response, Response>() {
                        @Override
                        public Response call(Response cached) {
                            return cached.isSuccess() ? cached : response;
                        }
                    });
                }
                return Observable.just(response);
            }
        });
    }

    @Override
    public void call(Subscriber<? super Response> subscriber) {
        Observable<Response> source;
        // A successful cached answer ends the request without running the interceptors or the
        // network; an unsuccessful one (missing or stale) goes to fromNetwork, which then
        // refreshes the cache.
        if (cacheFirst(request.defaultCacheType())) {
            source = cache.exec(request).flatMap(new Func1<Response, Observable<Response>>() {
                @Override
                public Observable<Response> call(Response cached) {
                    return cached.isSuccess() ? Observable.just(cached) : fromNetwork();
                }
            });
        } else {
            source = fromNetwork();
        }
        source.subscribe(subscriber);
    }
}
