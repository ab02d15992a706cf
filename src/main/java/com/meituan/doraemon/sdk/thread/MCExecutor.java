/*
 * Provides thread pools for background work: a shared static pool, a serial executor that runs its
 * tasks one at a time on that shared pool, and a private pool for each instance. Every thread
 * comes from one factory that numbers threads with a single counter shared by all these pools. The
 * serial executor keeps wrapped tasks in a deque, and each wrapper hands the next queued task to
 * the shared pool when it finishes. An instance's pool is fed by execute and shut down by destory.
 */
package com.meituan.doraemon.sdk.thread;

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

    /**
     * Idle time before a thread of an instance pool ends; the shared static pool uses the longer
     * value below.
     */
    private static final int KEEP_ALIVE_SECONDS = 60;
    private static final int KEEP_ALIVE_LONG_SECONDS = 90;
    //线程安全的自增的id
    private static final AtomicInteger mCount;
    //能够获取cpu的数量，也就是多线程下能运行的最大数
    private static final int CPU_COUNT;
    //核心线程的数量
    private static final int CORE_POOL_SIZE;
    //能够开启的最大的线程数量
    private static final int MAXIMUM_POOL_SIZE;
    public static final ThreadFactory sThreadFactory;
    public static final Executor THREAD_POOL_EXECUTOR;

    public static final Executor SERIAL_EXECUTOR;

    private final ThreadPoolExecutor mExecutor;

    static {
        b.a("64f688b67add7857185bb9ef8c9d070a");
         mCount = new AtomicInteger(1);
         CPU_COUNT = Runtime.getRuntime().availableProcessors();
         // Keeps the value between 2 and 4: 8 CPUs gives min(7, 4) = 4, while 2 CPUs gives min(1,
         // 4) = 1, raised to 2.
         CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
         // For example, 8 CPUs gives 17; both the shared pool and instance pools use this as their
         // thread cap.
         MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
         sThreadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                // The counter is shared, so names run on from 1 across every pool that uses this
                // factory.
                Thread thread = new Thread(r, "MCThread #" + mCount.getAndIncrement());
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
        };
        int corePoolSize = 0;
        // Despite its name, this value becomes the capacity of the shared pool's queue.
        int maximumPoolSize = 128;
        // With no core threads, one worker starts for the first queued task; more threads up to
        // MAXIMUM_POOL_SIZE start only once 128 tasks are waiting, and tasks beyond that are
        // rejected.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, MAXIMUM_POOL_SIZE, KEEP_ALIVE_LONG_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(maximumPoolSize), sThreadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
        SERIAL_EXECUTOR = new SerialExecutor();
    }


    public MCExecutor() {
        // The queue is unbounded and there are no core threads, so tasks run one after another on
        // a single worker, which ends after 60 idle seconds.
        this.mExecutor = new ThreadPoolExecutor(0,
                MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), sThreadFactory);

    }

    public void execute(@NonNull Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void destory() {
        // Interrupts the running task and drops queued ones; execute calls made afterwards are
        // rejected.
        mExecutor.shutdownNow();
    }

    public void reset() {
        // Only removes cancelled Future tasks from the queue; plain Runnables passed to execute
        // stay queued.
        mExecutor.purge();
    }


    /**
     * Sends at most one task at a time to THREAD_POOL_EXECUTOR; mActive holds the wrapper that is
     * running, or null when idle.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();

        Runnable mActive;

        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // Runs in finally so the next task is scheduled even if r throws.
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when idle; otherwise the running wrapper picks this task up
            // when it finishes.
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                try {
                    THREAD_POOL_EXECUTOR.execute(mActive);
                } catch (RejectedExecutionException e) {
                    // Clears mActive so that a later execute restarts scheduling, then rethrows
                    // the rejection to the caller.
                    mActive = null;
                    throw e;
                }
            }
        }
    }



}
