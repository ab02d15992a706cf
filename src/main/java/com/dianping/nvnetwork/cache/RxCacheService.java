package com.dianping.nvnetwork.cache;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;

import rx.Observable;

/**
 * A response cache: exec gives the cached answer for a request (a failed response when there is
 * no fresh one), put stores an answer.
 */
public interface RxCacheService extends RxHttpService {
    @Override
    Observable<Response> exec(Request request);

    boolean put(Request request, Response response);

    void remove(Request request);

    void clear();
}
