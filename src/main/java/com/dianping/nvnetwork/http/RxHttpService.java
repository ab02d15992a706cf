package com.dianping.nvnetwork.http;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import rx.Observable;

/**
 * A way to send a request: exec gives the response to come (the request goes when subscribed).
 */
public interface RxHttpService {
    Observable<Response> exec(Request request);
}
