package com.dianping.util;

import java.util.concurrent.TimeoutException;

/**
 * Hands one value from the thread that puts it to the thread that waits for it.
 */
public class BlockingItem<T> {

    private T item;
    private boolean set;

    public synchronized void put(T value) {
        item = value;
        set = true;
        notifyAll();
    }

    /** Waits up to timeoutMs for the value; throws TimeoutException when none came. */
    public synchronized T tryTake(long timeoutMs) throws InterruptedException, TimeoutException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!set) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new TimeoutException("no value in " + timeoutMs + "ms");
            }
            wait(left);
        }
        set = false;
        return item;
    }
}
