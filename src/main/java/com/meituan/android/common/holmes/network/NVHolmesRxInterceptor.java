/*
 * Reactive counterpart of the plain nvnetwork interceptor. It maps the downstream Observable so
 * that each emitted response passes through NVUtils.handleNV before it reaches the subscriber.
 */
package com.meituan.android.common.holmes.network;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.paladin.PaladinResources;

import rx.Observable;
import rx.functions.Func1;

public class NVHolmesRxInterceptor implements RxInterceptor {
    static {
        PaladinResources.record("45393a0652bc7332bdc388852348494e");
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        // Declared final so the anonymous mapper can hand this same request to handleNV when each
        // response arrives.
        final Request request = chain.request();
        return chain.proceed(request).map(new Func1<Response, Response>() {
            @Override
            public Response call(Response response) {
                return NVUtils.handleNV(request, response);
            }
        });
    }
}
