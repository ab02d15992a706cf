package com.dianping.util;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A simple slot which you can put or retrieve a value in
 */
public class BlockingSlot<T> {

    final Lock lock = new ReentrantLock();
    final Condition notEmpty = lock.newCondition();

    /**
     * Holds at most one value. Null means empty, so null can never be delivered as a value.
     */
    private volatile T value;

    static {
        com.meituan.android.paladin.b.a("f985a55d9082104264d64262a2b96510");
    }

    /**
     * Put a value into the slot
     * Wake up waiting-for-value thread (by 'take') and give that thread the value
     * @param v value
     */
    public void put(T v) {
        lock.lock();
        try {
            // Overwrites any value not yet taken. Putting null empties the slot. Each put wakes at
            // most one waiting taker.
            value = v;
            if (value != null)
                notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Take the value from the slot, if there's no value, wait for one
     * @return value
     * @throws InterruptedException
     */
    public T take() throws InterruptedException {
        lock.lock();
        try {
            // The loop re-checks after every wakeup, because another taker may have emptied the
            // slot first.
            while (value == null)
                notEmpty.await();

            T x = value;
            value = null;
            return x;
        } finally {
            lock.unlock();
        }
    }

}
