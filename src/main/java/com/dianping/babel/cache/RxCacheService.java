package com.dianping.babel.cache;

import com.dianping.babel.Request;
import com.dianping.babel.Response;

import rx.Observable;

/**
 * A response cache: exec emits the cached answer for a request (a failed response when there is
 * no fresh one), put stores an answer.
 */
public interface RxCacheService {
    Observable<Response> exec(Request request);

    boolean put(Request request, Response response);

    void remove(Request request);

    void clear();
}
