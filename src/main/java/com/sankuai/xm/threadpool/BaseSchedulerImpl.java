package com.sankuai.xm.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on numbered pools, created on first use (one thread unless a size is given, so a
 * numbered pool keeps its tasks in order), or on the default pool; post and the UI variants run
 * them on the main thread.
 */
public abstract class BaseSchedulerImpl implements ThreadPool {
    protected ScheduledExecutorService defaultExecutor;
    private final Map<Integer, ScheduledThreadPoolExecutor> executors = new HashMap<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public abstract String getPoolName(int index);

    protected abstract ScheduledThreadPoolExecutor createExecutor(String name, int size, ThreadFactory threadFactory);

    public String getPoolKey(int index) {
        return String.valueOf(index);
    }

    protected ScheduledExecutorService getExecutor(int index, int size) {
        synchronized (executors) {
            ScheduledThreadPoolExecutor executor = executors.get(index);
            if (executor == null) {
                executor = createExecutor(getPoolName(index), Math.max(1, size), null);
                executors.put(index, executor);
            }
            return executor;
        }
    }

    public void execute(Runnable task) {
        defaultExecutor.execute(task);
    }

    public void execute(int index, Runnable task) {
        execute(index, 1, task);
    }

    public void execute(int index, int size, Runnable task) {
        getExecutor(index, size).execute(task);
    }

    public void schedule(Runnable task, long delayMs) {
        defaultExecutor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public void schedule(int index, Runnable task, long delayMs) {
        getExecutor(index, 1).schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public void post(Runnable task) {
        uiHandler.post(task);
    }

    public void postDelayed(Runnable task, long delayMs) {
        uiHandler.postDelayed(task, delayMs);
    }

    /** Runs at once when already on the main thread, else posts there. */
    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            uiHandler.post(task);
        }
    }

    public void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    @Override
    public void runOnIOThread(Runnable r) {
        execute(r);
    }

    @Override
    public void runOnQueueThread(int threadId, Runnable r) {
        execute(threadId, r);
    }
}
