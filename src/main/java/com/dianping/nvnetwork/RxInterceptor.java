package com.dianping.nvnetwork;

import rx.Observable;

/**
 * Interceptor in the Rx form: sees each request on its way out and the response to come.
 */
public interface RxInterceptor {

    Observable<Response> intercept(RxChain chain);

    /**
     * The rest of the way for a request: proceed gives the response to come.
     */
    interface RxChain {
        Request request();

        Observable<Response> proceed(Request request);
    }
}
