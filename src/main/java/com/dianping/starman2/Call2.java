package com.dianping.starman2;

/**
 * One HTTP call made by an {@link HttpClient2}: run it on the caller's thread with
 * {@link #execute()} or in the background with {@link #enqueue(ResponseCallback)}.
 */
public interface Call2 {
    Request2 getRequest();

    Response2 execute();

    void enqueue(ResponseCallback callback);

    void cancel();
}
