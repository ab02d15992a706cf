/*
 * Provides two shared single-thread executors and factories for custom pools.
 */
package com.meituan.android.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {
    /**
     * Report tasks and write tasks each run one at a time in submission order on their own thread,
     * so a slow report never delays writes.
     */
    private static ExecutorService sReportThread = Executors.newSingleThreadExecutor();
    private static ExecutorService sWriteThread = Executors.newSingleThreadExecutor();

    public static void writeThread(Runnable run) {
        sWriteThread.submit(run);
    }

    public static void reportThread(Runnable run) {
        sReportThread.submit(run);
    }

    public static class LocalExecutors {
        private LocalExecutors() {
        }

        public static ExecutorService newFixedThreadPool(int n, int m, int queueSize) {
            // Threads beyond n start only once the queue of queueSize is full. When m threads are
            // busy and the queue is full, the default policy rejects further tasks with
            // RejectedExecutionException. A zero keep-alive lets surplus threads end as soon as
            // they are idle.
            return new ThreadPoolExecutor(n, m, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(queueSize));
        }

        public static ScheduledThreadPoolExecutor ScheduledThreadPoolExecutor() {
            // One core thread, so scheduled tasks run one after another.
            return new ScheduledThreadPoolExecutor(1);
        }
    }
}
