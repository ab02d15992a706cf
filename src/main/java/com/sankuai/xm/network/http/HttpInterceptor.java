package com.sankuai.xm.network.http;

/**
 * One step of an HttpChain: it may change the request or answer it, and passes the rest on with
 * chain.proceed or chain.process.
 */
public interface HttpInterceptor {
    HttpResponse intercept(Interceptor chain);

    /** The chain the steps run in. */
    interface Interceptor {
        HttpResponse proceed();

        HttpResponse process(HttpRequest request);
    }
}
