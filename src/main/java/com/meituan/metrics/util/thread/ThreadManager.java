/*
 * A lazily made singleton around one single-thread executor, which submit feeds.
 */
package com.meituan.metrics.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the metrics library's background work, one task at a time and in the order submitted.
 */
public class ThreadManager {

    private static volatile ThreadManager instance;

    /**
     * The worker is a daemon, so it never keeps the process alive, and the thread itself is only
     * made on the first submit.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "metrics-worker");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    public void submit(MetricsTask task) {
        if (task != null) {
            // Tasks queue without bound behind the one that is running, and a null task is
            // skipped.
            executor.execute(task);
        }
    }
}
