/*
 * Provides one shared scheduler whose default executor is a four-thread scheduled pool named from
 * "io", and builds any other pools through ThreadPoolFactory, named by the pool key for an index.
 * Delayed posts skip the pools and go to a Handler on the main looper, so those tasks run on the
 * UI thread.
 */
package com.sankuai.xm.threadpool.scheduler;

import android.os.Handler;
import android.os.Looper;

import com.meituan.android.paladin.b;
import com.sankuai.xm.threadpool.BaseSchedulerImpl;
import com.sankuai.xm.threadpool.ThreadPoolFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class ThreadPoolScheduler extends BaseSchedulerImpl {
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        b.a("bca0cc79b156c442966075fcd0b18d5b");
    }

    private static final class InstanceHolder {
        /**
         * The holder class is first loaded when getInstance runs, so the instance is built lazily,
         * and the JVM's class initialization keeps it to one instance.
         */
        static final ThreadPoolScheduler instance = new ThreadPoolScheduler();
    }

    public static ThreadPoolScheduler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The constructor is public, so more instances can be created; each one gets its own default
     * executor.
     */
    public ThreadPoolScheduler() {
        defaultExecutor = ThreadPoolFactory.newScheduledExecutor(ThreadPoolFactory.poolName("io"), 4, null);
    }

    @Override
    public String getPoolName(int index) {
        return ThreadPoolFactory.poolName(getPoolKey(index));
    }

    @Override
    protected ScheduledThreadPoolExecutor createExecutor(String name, int size, ThreadFactory threadFactory) {
        return (ScheduledThreadPoolExecutor) ThreadPoolFactory.newScheduledExecutor(name, size, threadFactory);
    }

    @Override
    public void postDelayed(Runnable task, long delayMs) {
        // Unlike the executor methods, this runs the task on the main thread after delayMs.
        mainHandler.postDelayed(task, delayMs);
    }
}
