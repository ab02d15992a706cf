/*
 * Thread pools sharing one thread factory: a static bounded pool for concurrent work, a static
 * serial executor that feeds one task at a time into that pool, and a per-instance pool used by
 * the scheduler. Threads from all of them are named "MCThread #n" from one shared counter. Each
 * pool silently discards tasks it cannot accept.
 */
package com.meituan.doraemon.api.thread;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MCExecutor {
    private final ThreadPoolExecutor mExecutor;
    private static final int KEEP_ALIVE_SECONDS = 60;
    private static final int KEEP_ALIVE_LONG_SECONDS = 90;

    static {
        b.a("de5b632638bc30491f56ad01b22e2c97");
    }

    private static final AtomicInteger mCount = new AtomicInteger(1);

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // At least 2 and at most 4, one less than the CPU count
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * Example: 8 CPUs allow 17 threads, 2 CPUs allow 5.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    // 线程工厂
    public static final ThreadFactory sThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            // The counter is static, so numbering continues across every pool and instance.
            Thread th = new Thread(runnable, "MCThread #" + mCount.getAndIncrement());
            th.setPriority(Thread.NORM_PRIORITY);
            return th;
        }
    };
    /**
     * With one core thread, the shared pool adds threads only once its 256-slot queue is full.
     * When both the queue and MAXIMUM_POOL_SIZE are reached, new tasks are discarded.
     */
    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        // 共享并发线程池
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                1,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_LONG_SECONDS,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(256),
                sThreadFactory,
                new ThreadPoolExecutor.DiscardPolicy()
        );
        // Lets even the single core thread exit after 90 idle seconds.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    // 串行线程池
    public final static Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        /**
         * The wrapped task currently handed to the pool, or null when nothing is running; both
         * fields are guarded by the instance lock.
         */
        Runnable mActive;

        @Override
        public synchronized void execute(final Runnable task) {
            // Each task is wrapped so that finishing it, even by throwing, schedules the next;
            // this chains tasks one by one across pool threads.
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
            // Only an idle executor starts the chain; otherwise the running task's finally block
            // picks this one up.
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                // The hand-off goes through the shared concurrent pool, so serial tasks compete
                // with work sent there directly.
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }

    public MCExecutor() {
        // With zero core threads and an unbounded queue, ThreadPoolExecutor starts one worker and
        // adds more only when the queue refuses a task, which never happens here. Tasks therefore
        // run one at a time in submission order, and the worker exits after 60 idle seconds.
        mExecutor = new ThreadPoolExecutor(
                0,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                sThreadFactory,
                new ThreadPoolExecutor.DiscardPolicy()
        );
    }

    public void execute(@NonNull Runnable r) {
        mExecutor.execute(r);
    }

    public void destory() {
        // shutdownNow interrupts running tasks and returns the queued ones unrun; that list is
        // dropped, and the pool cannot be restarted.
        mExecutor.shutdownNow();
    }

    public void reset() {
        mExecutor.purge();
    }

}
