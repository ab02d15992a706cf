package com.dianping.babel.client;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;

/**
 * A request runner: asynchronous exec with a handler, synchronous execSync, and abort.
 */
public interface Client {
    void exec(Request request, RequestHandler requestHandler);

    Response execSync(Request request);

    void abort(Request request, RequestHandler requestHandler, boolean b);
}
