package com.sankuai.xm.network.net;

/**
 * One call of an AbstractNetService on one request: run it and get its result, or ask whether it
 * was cancelled.
 */
public interface NetworkClient {
    NetRequest execute() throws Exception;

    boolean isCanceled();
}
