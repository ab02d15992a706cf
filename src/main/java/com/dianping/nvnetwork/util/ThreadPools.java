/*
 * Shared executors for network work. Neither has a queue: each task goes straight to a free or new
 * thread. Idle threads stop after 30 seconds.
 */
package com.dianping.nvnetwork.util;

import android.support.annotation.NonNull;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * 网络请求线程池
 */
public class ThreadPools {

    static {
        com.meituan.android.paladin.b.a("777da0a1d45dbd5eadfb4d649f6a2e19");
    }

    /**
     * Core size 0 and a SynchronousQueue mean at most 5 tasks run at once. A sixth submission is
     * rejected by the default policy, which throws RejectedExecutionException.
     */
    public static ThreadPoolExecutor networkExecutor = new ThreadPoolExecutor(0, 5, 30,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
                // Threads are named nvPool_1, nvPool_2 and so on.
                AtomicInteger counter = new AtomicInteger(1);
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "nvPool_" + counter.getAndIncrement());
                }
            });

    private static ThreadPoolExecutor schedulerExecutor = new ThreadPoolExecutor(0, 20, 30,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
                AtomicInteger counter = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "nv_scheduler_" + counter.getAndIncrement());
                }
            });

    /**
     * Rx scheduler backed by the executor above, so at most 20 tasks run on it at once.
     */
    public final static Scheduler scheduler = Schedulers.from(schedulerExecutor);

}
