/*
 * Runs background work on executors that share one thread factory, whose threads are named
 * "MCThread #n" from a common counter. A static bounded pool serves general tasks. A static serial
 * executor feeds tasks one at a time into that pool. Each instance owns its own pool with an
 * unbounded queue, which it can shut down or purge.
 */
package com.meituan.doraemon.thread;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MCExecutor {

    static {
        b.a("fda61a6fafa3e4edd97b98c8d6c013ba");
    }

    private static final int KEEP_ALIVE_LONG_SECONDS = 90;
    private static final int KEEP_ALIVE_SECONDS = 60;
    private static final AtomicInteger mCount = new AtomicInteger(1);
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    public static final ThreadFactory sThreadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread th = new Thread(r, "MCThread #" + mCount.getAndIncrement());
                th.setPriority(Thread.NORM_PRIORITY);
                return th;
            }
        };
    public static final Executor THREAD_POOL_EXECUTOR;
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    static {
        // With zero core threads, one worker drains the queue until its 128 slots fill; only then
        // do extra threads start, and once both are full, execute throws
        // RejectedExecutionException.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, MAXIMUM_POOL_SIZE, KEEP_ALIVE_LONG_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), sThreadFactory);
        executor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = executor;
    }

    /**
     * Zero core threads and an unbounded queue mean tasks wait in the queue instead of starting
     * extra workers.
     */
    private final ThreadPoolExecutor mExecutor =
        new ThreadPoolExecutor(
            /* corePoolSize */ 0,
            /* maximumPoolSize */ MAXIMUM_POOL_SIZE,
            /* keepAliveTime */ KEEP_ALIVE_SECONDS,
            /* units */ TimeUnit.SECONDS,
            /* workQueue */ new LinkedBlockingQueue<Runnable>(),
            /* threadFactory */ sThreadFactory);

    private static class SerialExecutor implements Executor {

        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        Runnable mActive;

        @Override
        public synchronized void execute(final Runnable task) {
            // The wrapper starts the next task once this one ends, normally or by throwing, which
            // keeps tasks strictly sequential.
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // An empty deque leaves mActive null, so the next execute restarts the chain; on
            // rejection the polled task is lost and mActive is cleared.
            if ((mActive = mTasks.poll()) != null) {
                try {
                    THREAD_POOL_EXECUTOR.execute(mActive);
                } catch (RejectedExecutionException e) {
                    mActive = null;
                    throw e;
                }
            }
        }

    }

    public void execute(@NonNull Runnable task) {
        mExecutor.execute(task);
    }

    /**
     * Interrupts running tasks and drops queued ones; after this the pool rejects later tasks.
     */
    public void destory() {
        mExecutor.shutdownNow();
    }

    /**
     * Only removes cancelled Future tasks from the queue; running work is not stopped.
     */
    public void reset() {
        mExecutor.purge();
    }

}
