package com.sankuai.xm.network.httpurlconnection;

import com.sankuai.xm.network.Request2;
import com.sankuai.xm.network.Response2;

/**
 * The work behind one request: execute sends it; the request calls finish and then onResponse or
 * onError when its result is set.
 */
public abstract class HttpTask {
    private volatile boolean finished;

    public abstract void execute();

    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public abstract void onResponse(Response2 response);

    public abstract void onError(Request2 request);
}
