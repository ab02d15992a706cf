/*
 * Gives a request at most two tries: the tunnel service first, then the plain HTTP service. Tunnel
 * errors are turned into a null response, so the next step treats them the same way as a tunnel
 * answer without a status; only those cases start the HTTP try. Any tunnel answer with a status,
 * even 404 or 500, is passed on as it is.
 */
package com.dianping.nvnetwork.failover;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Sends the request through the tunnel and, when the tunnel fails (an error, or no HTTP status),
 * sends it again over HTTP. With no tunnel it goes over HTTP at once.
 */
class OnSubscribeWithFailover implements Observable.OnSubscribe<Response> {

    private final Request request;
    private final RxDefaultHttpService httpService;
    private final RxHttpService tunnel;

    OnSubscribeWithFailover(Request request, RxDefaultHttpService httpService, RxHttpService tunnel) {
        this.request = request;
        this.httpService = httpService;
        this.tunnel = tunnel;
    }

    /**
     * Also the rule OnSubscribeWithNewFailover uses for a failed try: a null response, or a status
     * of zero or below.
     */
    static boolean tunnelFailed(Response response) {
        return response == null || response.statusCode() <= 0;
    }

    @Override
    public void call(Subscriber<? super Response> subscriber) {
        Observable<Response> source;
        if (tunnel == null) {
            source = httpService.exec(request);
        } else {
            source = tunnel.exec(request)
                    .onErrorReturn(new Func1<Throwable, Response>() {
                        @Override
                        public Response call(Throwable throwable) {
                            // Null is passed on here; tunnelFailed treats it as a failure, so the
                            // error itself is dropped and HTTP is tried.
                            return null;
                        }
                    })
                    .flatMap(new Func1<Response, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(Response response) {
                            if (tunnelFailed(response)) {
                                // The request's hash code tags the log line so the lines of one
                                // request can be matched.
                                Utils.log("tunnel failed, %s over http", request.url(), request.hashCode());
                                return httpService.exec(request);
                            }
                            return Observable.just(response);
                        }
                    });
        }
        source.subscribe(subscriber);
    }
}
