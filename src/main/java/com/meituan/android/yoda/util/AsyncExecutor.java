/*
 * Runs tasks on the ExecutorService returned by Jarvis.b, either at once or after a delay. Delayed
 * tasks are timed on a main-looper Handler and wrapped in AsyncTaskWrapper, which calls
 * runIfActive when the delay ends. The pool is therefore checked again at run time, and the task
 * is dropped if the pool has since shut down.
 */
package com.meituan.android.yoda.util;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

public class AsyncExecutor {
    static {
        com.meituan.android.paladin.b.a("5c6e6967567d082aa2352521ed00fbeb");
    }

    private ExecutorService executor;
    private Handler handler;

    private AsyncExecutor() {
        executor = Jarvis.b("yoda-async-factory");
    }


    /**
     * 创建 AsyncExecutor 实例，用于异步执行任务
     */
    public static AsyncExecutor create() {
        return new AsyncExecutor();
    }

    /**
     * 立即执行异步任务
     *
     * @param runnable
     */
    public AsyncExecutor post(Runnable runnable) {
        return postDelayed(runnable, 0L);
    }

    /**
     * 延时执行异步任务
     *
     * @param runnable
     * @param delayMillis
     */
    public AsyncExecutor postDelayed(Runnable runnable, long delayMillis) {
        if (!isUnavailable()) {
            // A delay of zero or less, as post passes, skips the Handler and goes straight to the
            // pool.
            if (delayMillis <= 0L) {
                executor.execute(runnable);
            } else {
                ensureHandler();
                handler.postDelayed(AsyncTaskWrapper.wrap(this, runnable), delayMillis);
            }
        }
        return this;
    }

    final void runIfActive(Runnable runnable) {
        if (!isUnavailable()) {
            executor.execute(runnable);
        }
    }

    private void ensureHandler() {
        if (handler == null) {
            // The Handler is created lazily on the first delayed post. It only times the delay;
            // the task itself still runs on the pool.
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public boolean isUnavailable() {
        return null == executor || executor.isShutdown() || executor.isTerminated();
    }
}
