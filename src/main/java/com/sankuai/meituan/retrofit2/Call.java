package com.sankuai.meituan.retrofit2;

import java.io.IOException;

/**
 * One request of a service method: run it now (execute) or on a background thread (enqueue).
 * A call runs once; clone() gives a fresh one.
 */
public interface Call<T> extends Cloneable {
    Response<T> execute() throws IOException;

    void enqueue(Callback<T> callback);

    boolean isExecuted();

    void cancel();

    boolean isCanceled();

    Call<T> clone();

    Request request();
}
