package com.sankuai.xm.network;

/**
 * Runs the SDK's HTTP requests: at once, queued, or queued after a delay in milliseconds.
 */
public interface HttpScheduler {
    void executeRequest(Request2 request);

    void postRequest(Request2 request);

    void postRequest(Request2 request, int delay);
}
