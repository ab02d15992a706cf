package com.dianping.imagemanager.utils;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread helpers for the image manager's pools.
 */
public class ThreadHelper {

    /**
     * Makes the threads of one pool, named after it ("name-1", "name-2", ...).
     */
    public static class ThreadFactoryImpl implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger(0);

        public ThreadFactoryImpl(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            return new Thread(runnable, name + "-" + count.incrementAndGet());
        }
    }
}
