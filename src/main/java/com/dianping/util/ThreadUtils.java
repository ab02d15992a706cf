package com.dianping.util;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background threads: a worker looper and a pool for short tasks.
 */
public class ThreadUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Looper workerLooper() {
        return BackgroundLooper.getLooper();
    }

    public static ExecutorService obtainExecutor() {
        return EXECUTOR;
    }
}
