package com.dianping.dataservice;

/**
 * A RequestListener2 that also hears when the request starts and how far its upload has got.
 */
public interface RequestListener<T extends Request2, R extends Response2> extends RequestListener2<T, R> {
    void onRequestStart(T request);

    void onRequestProgress(T request, int count, int total);
}
