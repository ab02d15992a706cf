package com.sankuai.xm.base.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the tasks a worker has queued and not yet run.
 */
public class TaskCounter {
    private final String name;
    private final AtomicInteger count = new AtomicInteger(0);

    public TaskCounter(String name) {
        this.name = name;
    }

    public void add() {
        count.incrementAndGet();
    }

    /** Never goes below zero. */
    public void sub() {
        int current;
        do {
            current = count.get();
            if (current <= 0) {
                return;
            }
        } while (!count.compareAndSet(current, current - 1));
    }

    public void reset() {
        count.set(0);
    }

    public int get() {
        return count.get();
    }

    @Override
    public String toString() {
        return name + ":" + count.get();
    }
}
