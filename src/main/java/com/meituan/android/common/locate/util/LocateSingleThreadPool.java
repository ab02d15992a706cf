package com.meituan.android.common.locate.util;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * The location SDK's one background thread: tasks submitted here run one at a time, in the order
 * they were submitted.
 */
public class LocateSingleThreadPool {

    private static volatile LocateSingleThreadPool sInstance;

    private final ExecutorService executor = Jarvis.a("locate-single");

    public static LocateSingleThreadPool getInstance() {
        if (sInstance == null) {
            synchronized (LocateSingleThreadPool.class) {
                if (sInstance == null) {
                    sInstance = new LocateSingleThreadPool();
                }
            }
        }
        return sInstance;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
