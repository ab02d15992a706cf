package com.dianping.dataservice;

/**
 * A RequestHandler that also hears when the request starts and how far its upload has got.
 */
public interface FullRequestHandle<T extends Request, R extends Response> extends RequestHandler<T, R> {
    void onRequestStart(T request);

    void onRequestProgress(T request, int count, int total);
}
