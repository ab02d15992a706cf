/*
 * Caps how many elements a lock-free queue accepts and wakes a waiting consumer when one arrives.
 * offer rejects an element once the counter reaches capacity or the filter returns null. Otherwise
 * it adds the element, bumps the counter and signals notEmpty under the lock, but only when
 * needsSignal was set.
 */
package com.meituan.qcs.carrier;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class BoundedQueue<T> {

    private int capacity;
    private AtomicInteger size;
    private ReentrantLock lock;
    private Condition notEmpty;
    private AtomicBoolean needsSignal;
    private volatile ConcurrentLinkedQueue<T> queue;

    static {
        com.meituan.android.paladin.b.a("0ceb761e85db4e1d8cbb72b1d7c02c50");
    }

    /**
     * @param element 被添加元素
     * @return 元素是否被接受
     */
    boolean offer(@NonNull T element) {
        final AtomicInteger size = this.size;
        // The filter's result only decides acceptance; the original element, not that result, is
        // what gets queued.
        if (size.get() >= capacity || null == filter.apply(element)) {
            return false;
        }

        if (queue.offer(element)) {
            size.incrementAndGet();
        }

        // compareAndSet clears the flag, so only one producer takes the lock and signals per
        // request for a wake-up.
        if (needsSignal.compareAndSet(true, false)) {
            lock.lock();
            notEmpty.signal();
            lock.unlock();
        }
        return true;
    }

    interface Filter<K> {
        @Nullable
        K apply(K t);
    }

    private Filter<T> filter;
}
