/*
 * Receives notice when an enqueued call starts and its final Result.
 */
package com.dianping.starman2;

public interface HttpCallback {
    void onExecuteStart(HttpCall call);
    void onResponse(HttpCall call, Result result);
}
