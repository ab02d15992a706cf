/*
 * Bounded queue over ConcurrentLinkedQueue: offer refuses entries past capacity, take blocks on a
 * monitor while the queue is empty, and getData hands over everything queued at once by swapping
 * in a new queue.
 */
package com.meituan.android.common.holmes.trace;

import com.meituan.android.paladin.b;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 定容的LinkedQueue，基于ConcurrentLinkedQueue实现，支持take方法，会阻塞，take无数据会释放cpu
 */
public class LinkedQueue<T> {
    static {
        b.a("eb1cd5546e610d5caa15d6b36488ac15");
    }

    private int capacity;
    private volatile ConcurrentLinkedQueue<T> nodes;

    private AtomicBoolean isWaiting = new AtomicBoolean(false);
    private final Object notEmpty = new Object();

    private AtomicInteger size = new AtomicInteger();

    public LinkedQueue(int capacity) {
        this.capacity = capacity;
        this.nodes = new ConcurrentLinkedQueue<>();
    }

    public boolean offer(T node) {
        if (null == node) {
            throw new NullPointerException();
        }

        final AtomicInteger count = this.size;

        // Full queue: the entry is refused rather than waiting for room.
        if (count.get() >= capacity) {
            return false;
        }

        synchronized (this) {
            if (nodes.offer(node)) {
                count.incrementAndGet();
            }
        }

        // Wakes takers only if one has announced it is waiting, so most offers skip the monitor.
        if (isWaiting.compareAndSet(true, false)) {
            synchronized (notEmpty) {
                notEmpty.notifyAll();
            }
        }

        return true;
    }

    public T take() throws InterruptedException {
        final AtomicInteger count = this.size;

        if (nodes.isEmpty()) {
            synchronized (notEmpty) {
                isWaiting.set(true);
                // Rechecked after isWaiting is set, so an entry offered in between is not missed.
                if (nodes.isEmpty()) {
                    notEmpty.wait();
                }
            }
        }

        // Can return null if getData swapped the queue out after the wake-up.
        T t = nodes.poll();

        if (t != null) {
            count.decrementAndGet();
        }

        return t;
    }

    public synchronized Collection<T> getData() {
        ConcurrentLinkedQueue<T> tmpNodes = nodes;
        if (tmpNodes.isEmpty()) {
            return null;
        }
        // Count and queue are reset together under this object's lock, which offer also takes when
        // adding.
        size.getAndSet(0);
        nodes = new ConcurrentLinkedQueue<>();
        return tmpNodes;
    }
}
