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
        final AtomicBoolean delivered = new AtomicBoolean(false);
        final AtomicBoolean httpStarted = new AtomicBoolean(false);
        final RxDataFetcher tunnelFetcher = fetcher(tunnel);
        final RxDataFetcher httpFetcher = fetcher(httpService);
        final DelayDataFetcher delayedHttp = new DelayDataFetcher(httpFetcher, NVGlobalConfig.instance().getCipTimeout());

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
                if (e == null && !fetcher.canStartNext(request, response)) {
                    if (delivered.compareAndSet(false, true)) {
                        delayedHttp.cancel();
                        httpFetcher.cancel();
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                } else if (!httpStarted.get()) {
                    delayedHttp.cancel();
                    httpFetcher.fetch(request, httpCallback);
                }
            }
        });
        delayedHttp.fetch(request, httpCallback);
    }
}
