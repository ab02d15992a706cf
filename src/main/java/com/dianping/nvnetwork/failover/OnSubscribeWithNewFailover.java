/*
 * Runs up to two fetchers for one request and hands the subscriber the first good answer. The
 * tunnel fetcher starts right away. The HTTP fetcher is wrapped in a DelayDataFetcher, so it
 * starts after the configured delay unless a tunnel failure starts it earlier. A delivered flag
 * lets only one callback reach the subscriber. An HTTP failure that arrives while the tunnel is
 * still running is held in lock-guarded arrays until the tunnel ends too. Example: if the tunnel
 * fails before the delay ends, HTTP starts at that moment; if the tunnel answers first, HTTP never
 * starts.
 */
package com.dianping.nvnetwork.failover;

import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.failover.fetcher.DataFetcher;
import com.dianping.nvnetwork.failover.fetcher.DelayDataFetcher;
import com.dianping.nvnetwork.failover.fetcher.RxDataFetcher;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;

/**
 * Races the tunnel against HTTP: the tunnel starts at once and HTTP after the tunnel's time
 * (NVGlobalConfig cipTimeout), or at once when the tunnel fails first. The first good answer is
 * delivered and the other fetch is cancelled; when both fail, the HTTP answer is delivered.
 */
class OnSubscribeWithNewFailover implements Observable.OnSubscribe<Response> {

    private final Request request;
    private final RxDefaultHttpService httpService;
    private final RxHttpService tunnel;

    OnSubscribeWithNewFailover(Request request, RxDefaultHttpService httpService, RxHttpService tunnel) {
        this.request = request;
        this.httpService = httpService;
        this.tunnel = tunnel;
    }

    /**
     * Wraps a service as a fetcher whose canStartNext is true when tunnelFailed rejects the
     * answer, so both fetchers judge failure by the same rule.
     */
    private static RxDataFetcher fetcher(final RxHttpService service) {
        return new RxDataFetcher() {
            @Override
            protected Observable<Response> buildObservable(Request request) {
                return service.exec(request);
            }

            @Override
            public boolean canStartNext(Request request, Response response) {
                return OnSubscribeWithFailover.tunnelFailed(response);
            }
        };
    }

    @Override
    public void call(final Subscriber<? super Response> subscriber) {
        if (tunnel == null) {
            httpService.exec(request).subscribe(subscriber);
            return;
        }
        // Set by whichever callback hands the answer over; the other side's later result is
        // dropped.
        final AtomicBoolean delivered = new AtomicBoolean(false);
        // Set from the HTTP callback's start point, whichever of the two HTTP fetchers started it,
        // so a tunnel failure does not start a second HTTP fetch.
        final AtomicBoolean httpStarted = new AtomicBoolean(false);
        final RxDataFetcher tunnelFetcher = fetcher(tunnel);
        final RxDataFetcher httpFetcher = fetcher(httpService);
        final DelayDataFetcher delayedHttp = new DelayDataFetcher(httpFetcher, NVGlobalConfig.instance().getCipTimeout());
        final Object lock = new Object();
        // One-element arrays let the anonymous callbacks share and change these values; tunnelDone
        // and httpFailed are read and written only under lock.
        final boolean[] tunnelDone = new boolean[1];
        final boolean[] httpFailed = new boolean[1];
        final Response[] httpResponse = new Response[1];
        final Throwable[] httpError = new Throwable[1];

        final DataFetcher.Callback httpCallback = new DataFetcher.Callback() {
            @Override
            public void onFetchStartPoint(DataFetcher fetcher, Request request) {
                httpStarted.set(true);
            }

            @Override
            public void onFetchEndPoint(DataFetcher fetcher, Request request, Response response, Throwable e) {
            }

            @Override
            public void onCompleted(DataFetcher fetcher, Response response, Throwable e) {
                // HTTP counts as failed on an error, or on an answer that tunnelFailed rejects.
                boolean failed = e != null || httpFetcher.canStartNext(request, response);
                synchronized (lock) {
                    // While the tunnel may still succeed, a failed HTTP result is stored instead
                    // of delivered, and the tunnel callback replays it if the tunnel fails too.
                    // Once the tunnel is done, even a failed HTTP answer is delivered, which gives
                    // the HTTP result when both fail.
                    if (failed && !tunnelDone[0]) {
                        httpFailed[0] = true;
                        httpResponse[0] = response;
                        httpError[0] = e;
                        return;
                    }
                }
                // Cancelling the tunnel matters only when HTTP wins; an HTTP error reaches the
                // subscriber as onError, not as a response.
                if (delivered.compareAndSet(false, true)) {
                    tunnelFetcher.cancel();
                    if (e != null) {
                        subscriber.onError(e);
                    } else {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                }
            }
        };
        tunnelFetcher.fetch(request, new DataFetcher.Callback() {
            @Override
            public void onFetchStartPoint(DataFetcher fetcher, Request request) {
            }

            @Override
            public void onFetchEndPoint(DataFetcher fetcher, Request request, Response response, Throwable e) {
            }

            @Override
            public void onCompleted(DataFetcher fetcher, Response response, Throwable e) {
                // A tunnel answer counts only with no error and a status above zero; it cancels
                // both the pending delay and any HTTP fetch already running.
                if (e == null && !fetcher.canStartNext(request, response)) {
                    if (delivered.compareAndSet(false, true)) {
                        delayedHttp.cancel();
                        httpFetcher.cancel();
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                } else {
                    boolean httpPending;
                    // Setting tunnelDone under the same lock as the HTTP check closes the race:
                    // either a late HTTP failure sees tunnelDone and delivers itself, or this side
                    // sees httpFailed and replays it.
                    synchronized (lock) {
                        tunnelDone[0] = true;
                        httpPending = httpFailed[0];
                    }
                    if (httpPending) {
                        httpCallback.onCompleted(httpFetcher, httpResponse[0], httpError[0]);
                    } else if (!httpStarted.get()) {
                        delayedHttp.cancel();
                        httpFetcher.fetch(request, httpCallback);
                    }
                }
            }
        });
        // Both callbacks share httpCallback, so whether HTTP starts by delay or early, its start
        // and result go through the same checks.
        delayedHttp.fetch(request, httpCallback);
    }
}
