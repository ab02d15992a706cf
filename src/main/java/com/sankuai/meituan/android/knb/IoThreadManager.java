/*
 * Provides one shared set of executors for the web container: a main-thread poster, a bounded
 * background pool, and a single dedicated IO thread driven by a Handler. The singleton is built
 * lazily through a holder class, and its constructor creates both the pool and the IO thread, so
 * they exist before any post method can run. The Application context is stored separately by init,
 * and none of the posting methods need it.
 */
package com.sankuai.meituan.android.knb;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class IoThreadManager {

    static {
        com.meituan.android.paladin.b.a("72933bc9d2911deab9e44d9b12976729");
    }

    private final Handler ioHandler;

    private final ExecutorService threadPool;

    /**
     * volatile so that a context set by init on one thread is visible to getContext on other
     * threads.
     */
    private volatile Application application;

    public static IoThreadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Context getContext() {
        return application;
    }

    /**
     * Only the first non-null context is kept, and later calls do nothing. A non-Application
     * context such as an Activity is swapped for its application context, so no short-lived
     * context is held.
     */
    public void init(Context context) {
        if (application == null && context != null) {
            if (context instanceof Application) {
                application = (Application)context;
            } else {
                application = (Application)context.getApplicationContext();
            }
        }
    }

    /**
     * 提交任务到主线程
     */
    public boolean postToMainThread(Runnable r) {
        return postToMainThreadDelayed(r, 0);
    }

    /**
     * 提交延迟任务到主线程
     */
    public boolean postToMainThreadDelayed(Runnable r, long delayed) {
        // A new Handler on the main looper is made for each call. A delay of 0 still queues the
        // task rather than running it inline.
        return new Handler(Looper.getMainLooper()).postDelayed(r, delayed);
    }

    /***
     * 提交任务到后台执行
     */
    public boolean executeInBackground(Runnable r) {
        // A SynchronousQueue has no waiting room, so once every pool thread is busy the executor
        // may reject the task. Any such throw is caught and reported as false.
        try {
            threadPool.execute(r);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 提交任务到IO线程
     */
    public boolean postToIoThread(Runnable r) {
        // Tasks run one at a time, in the order they were posted, on the single IO thread.
        return ioHandler.postDelayed(r, 0);
    }

    /**
     * 提交延迟任务到IO线程
     */
    public boolean postToIoThreadDelayed(Runnable r, long delayed) {
        return ioHandler.postDelayed(r, delayed);
    }

    private static class SingletonHolder {
        static final IoThreadManager INSTANCE = new IoThreadManager();
    }

    private IoThreadManager() {
        // Core size is 1, the maximum is twice the processor count, and extra idle threads end
        // after 60 seconds. For example, on 4 cores up to 8 threads can run.
        threadPool = Jarvis.newThreadPoolExecutor("knb-thread",1,
                Runtime.getRuntime().availableProcessors()*2, 60,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    // Numbers threads knb-thread1, knb-thread2 and so on across the life of the
                    // pool.
                    private final AtomicInteger threadCounter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        Thread thread = new Thread(r,"knb-thread"+threadCounter.getAndIncrement());
                        thread.setPriority(Thread.NORM_PRIORITY);
                        return thread;
                    }
        });

        // The thread must be started before getLooper is called, because getLooper waits until the
        // looper is ready.
        HandlerThread thread = new HandlerThread("knb-threadio");
        thread.start();
        ioHandler = new Handler(thread.getLooper());
    }
}
