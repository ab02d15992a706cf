package com.meituan.android.mrn.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A result another thread hands over: the waiting thread blocks in getResult until success or
 * fail is called, for at most 30 s.
 */
public class AsyncResult<T> {

    private static final long DEFAULT_TIMEOUT_MILLIS = 30 * 1000;

    private final CountDownLatch done = new CountDownLatch(1);
    private final long timeoutMillis;
    private volatile T result;
    private volatile Throwable error;

    public AsyncResult() {
        this.timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
    }

    public void success(T value) {
        result = value;
        done.countDown();
    }

    public void fail(Throwable throwable) {
        error = throwable;
        done.countDown();
    }

    /** The value given to success; the throwable given to fail is thrown; TimeoutException when none came in time. */
    public T getResult() throws Throwable {
        if (!done.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
            throw new TimeoutException("no result in " + timeoutMillis + " ms");
        }
        if (error != null) {
            throw error;
        }
        return result;
    }
}
