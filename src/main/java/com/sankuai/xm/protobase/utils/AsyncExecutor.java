/*
 * A single executor for the whole process, created when the class loads, that runs fire-and-forget
 * tasks on a scheduled thread pool. Tasks may run in parallel and in any order. The shutdown
 * methods pass straight through to the pool, and because the singleton is never replaced, a
 * shutdown lasts for the rest of the process.
 */
package com.sankuai.xm.protobase.utils;

import com.sankuai.xm.protobase.ProtoLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 统一异步调用层(不保证有序)
 * 底层使用线程池
 *
 */
public class AsyncExecutor {

    private static AsyncExecutor sAsyncExecutor = new AsyncExecutor();

    public static AsyncExecutor getInstance() {
        return sAsyncExecutor;
    }

    private ScheduledExecutorService mScheduledExecutorService;

    private AsyncExecutor() {
        // The pool gets 1.5 threads per core, capped at 4. For example: 1 core gives 1*3/2 = 1, 2
        // cores give 3, and 4 cores give 6, which is capped to 4.
        int coreCpuCount = Runtime.getRuntime().availableProcessors();
        int threadCount = coreCpuCount * 3 / 2;
        threadCount = 4 < threadCount ? 4 : threadCount;
        // Every pool thread runs at Thread.MIN_PRIORITY so background work yields to other
        // threads.
        mScheduledExecutorService = Executors.newScheduledThreadPool(threadCount, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        });
    }

    public void post(Runnable task) {
        // A null task logs an empty name, but execute then throws NullPointerException.
        ProtoLog.log("Dana, AsyncExecutor post: " + (task == null ? "" : task.getClass().getSimpleName()));
        mScheduledExecutorService.execute(task);
    }

    public void postDelay(Runnable task, long delayInTimeMilis) {
        ProtoLog.log("Dana, AsyncExecutor postDelay: " + (task == null ? "" : task.getClass().getSimpleName()));
        // The delay is in milliseconds; the returned ScheduledFuture is discarded, so callers
        // cannot cancel the task.
        mScheduledExecutorService.schedule(task, delayInTimeMilis, TimeUnit.MILLISECONDS);
    }

    /**
     * After shutdown, new posts are rejected by the pool, while tasks already queued still run;
     * shutDownNow also interrupts running tasks.
     */
    public void shutDown() {
        mScheduledExecutorService.shutdown();
    }

    public void shutDownNow() {
        mScheduledExecutorService.shutdownNow();
    }

    public boolean isShutdown() {
        return mScheduledExecutorService.isShutdown();
    }

    public boolean isTerminated() {
        return mScheduledExecutorService.isTerminated();
    }

}
