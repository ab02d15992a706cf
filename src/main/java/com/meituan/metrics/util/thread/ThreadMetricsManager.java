package com.meituan.metrics.util.thread;

/**
 * Owns the metrics library's background thread: init starts it before any other part submits work.
 */
public class ThreadMetricsManager {

    private static volatile ThreadMetricsManager instance;

    private ThreadMetricsManager() {
    }

    public static ThreadMetricsManager getInstance() {
        if (instance == null) {
            synchronized (ThreadMetricsManager.class) {
                if (instance == null) {
                    instance = new ThreadMetricsManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        ThreadManager.getInstance();
    }
}
