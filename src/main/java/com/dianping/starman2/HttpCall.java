/*
 * Contract for one request that runs through execute or enqueue and can be cancelled.
 */
package com.dianping.starman2;

public interface HttpCall {
    HttpRequest request();

    void cancel();

    boolean isExecuted();

    boolean isCanceled();

    void enqueue(HttpCallback callback);

    Result execute();
}
