package com.sankuai.android.jarvis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the maker's Jarvis thread-pool SDK (com.sankuai.android.jarvis), which is not
 * published: named threads and JDK executors whose threads carry the given name.
 */
public final class Jarvis {
    private Jarvis() {
    }

    private static ThreadFactory named(final String name, final ThreadFactory base) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = base != null ? base.newThread(r) : new Thread(r);
                t.setName(name + "-" + count.incrementAndGet());
                return t;
            }
        };
    }

    private static volatile ExecutorService shared;

    /** The shared cached-thread executor for background work. */
    public static ExecutorService a() {
        if (shared == null) {
            synchronized (Jarvis.class) {
                if (shared == null) {
                    shared = Executors.newCachedThreadPool(named("jarvis", null));
                }
            }
        }
        return shared;
    }

    /** The same shared executor as {@link #a()}. */
    public static ExecutorService b() {
        return a();
    }

    /** The shared executor ({@link #a()}) under its readable name. */
    public static ExecutorService getExecutor() {
        return a();
    }

    /** A new (not started) thread with the given name. */
    public static Thread a(String name, Runnable r) {
        Thread t = new Thread(r);
        t.setName(name);
        return t;
    }

    /** Single-thread executor. */
    public static ExecutorService a(String name) {
        return Executors.newSingleThreadExecutor(named(name, null));
    }

    /** Fixed-size executor of the given number of named threads; a thread idle for a minute ends. */
    public static ExecutorService a(String name, int size) {
        java.util.concurrent.ThreadPoolExecutor pool = new java.util.concurrent.ThreadPoolExecutor(size, size, 60L,
                java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.LinkedBlockingQueue<Runnable>(), named(name, null));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static ExecutorService a(String name, ThreadFactory factory) {
        return Executors.newSingleThreadExecutor(named(name, factory));
    }

    /** Cached-thread executor. */
    public static ExecutorService b(String name) {
        return Executors.newCachedThreadPool(named(name, null));
    }

    /** Cached-thread executor whose idle threads end (the file uploader's). */
    public static ExecutorService createExecutor(String name) {
        return b(name);
    }

    /** Cached-thread executor (b's readable name). */
    public static ExecutorService newExecutorService(String name) {
        return b(name);
    }

    public static ExecutorService b(String name, ThreadFactory factory) {
        return Executors.newCachedThreadPool(named(name, factory));
    }

    /** Fixed-size executor of size threads. */
    public static ExecutorService newFixedThreadPool(String name, int size) {
        return Executors.newFixedThreadPool(size, named(name, null));
    }

    /** Scheduled executor with the given core size. */
    public static ScheduledExecutorService b(String name, int size) {
        return Executors.newScheduledThreadPool(size, named(name, null));
    }

    public static ScheduledExecutorService a(String name, int size, ThreadFactory factory) {
        return Executors.newScheduledThreadPool(size, named(name, factory));
    }

    /** Thread pool with the given sizes and queue; its threads carry the given name. */
    public static java.util.concurrent.ThreadPoolExecutor a(String name, int core, int max, long keepAlive,
            java.util.concurrent.TimeUnit unit, java.util.concurrent.BlockingQueue<Runnable> queue) {
        return newThreadPoolExecutor(name, core, max, keepAlive, unit, queue, null);
    }

    public static java.util.concurrent.ThreadPoolExecutor newThreadPoolExecutor(String name, int core, int max,
            long keepAlive, java.util.concurrent.TimeUnit unit, java.util.concurrent.BlockingQueue<Runnable> queue,
            ThreadFactory factory) {
        return new java.util.concurrent.ThreadPoolExecutor(core, max, keepAlive, unit, queue, named(name, factory));
    }

    public static java.util.concurrent.ThreadPoolExecutor newThreadPoolExecutor(String name, int core, int max,
            long keepAlive, java.util.concurrent.TimeUnit unit, java.util.concurrent.BlockingQueue<Runnable> queue,
            ThreadFactory factory, java.util.concurrent.RejectedExecutionHandler handler) {
        return new java.util.concurrent.ThreadPoolExecutor(core, max, keepAlive, unit, queue, named(name, factory), handler);
    }

    /** Thread pool with the given sizes, queue, thread factory and rejection policy. */
    public static java.util.concurrent.ThreadPoolExecutor a(String name, int core, int max, long keepAlive,
            java.util.concurrent.TimeUnit unit, java.util.concurrent.BlockingQueue<Runnable> queue,
            ThreadFactory factory, java.util.concurrent.RejectedExecutionHandler handler) {
        return newThreadPoolExecutor(name, core, max, keepAlive, unit, queue, factory, handler);
    }
}
