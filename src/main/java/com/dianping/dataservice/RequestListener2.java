package com.dianping.dataservice;

/**
 * Receives the end of a request, in the Request2/Response2 form: finish or failed.
 */
public interface RequestListener2<T extends Request2, R extends Response2> {
    void onRequestFinish(T request, R response);

    void onRequestFailed(T request, R response);
}
