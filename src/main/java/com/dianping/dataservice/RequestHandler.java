package com.dianping.dataservice;

/**
 * Receives the end of a request: exactly one of finish or failed is called, on the thread the
 * service delivers on (the main thread for the network services).
 */
public interface RequestHandler<T extends Request, R extends Response> {
    void onRequestFinish(T request, R response);

    void onRequestFailed(T request, R response);
}
