/*
 * Provides two shared thread pools for network work. nvPool is public for direct submission, and a
 * private pool backs the RxJava scheduler exposed as scheduler. Both pools start with zero
 * threads, add threads on demand and drop threads that stay idle for 30 seconds.
 */
package com.dianping.nvnetwork.util;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class NVScheduler {
    static {
        b.a("777da0a1d45dbd5eadfb4d649f6a2e19");
    }

    /**
     * SynchronousQueue stores no tasks, so a submit that arrives while all 5 threads are busy is
     * rejected by the executor's default abort policy instead of waiting in a queue.
     */
    public static ThreadPoolExecutor nvPool = new ThreadPoolExecutor(0, 5,
            30L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactory() {
                // Each factory has its own counter, so threads are named nvPool_1, nvPool_2 and so
                // on.
                AtomicInteger count = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    return new Thread(runnable, "nvPool_" + count.getAndIncrement());
                }
            });
    /**
     * Uses the same hand-off design as nvPool, but it allows up to 20 threads before new work is
     * rejected.
     */
    private static ThreadPoolExecutor nvSchedulerPoll = new ThreadPoolExecutor(0, 20,
            30L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactory() {
                AtomicInteger count = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    return new Thread(runnable, "nv_scheduler_" + count.getAndIncrement());
                }
            });


    public static final Scheduler scheduler = Schedulers.from(nvSchedulerPoll);
}
