package com.meituan.android.common.locate.util;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * The location SDK's pool for work that may run side by side (scan results, downloads); its idle
 * threads end.
 */
public class LocateThreadPool {

    private static volatile LocateThreadPool sInstance;

    private final ExecutorService executor = Jarvis.b("locate-pool");

    public static LocateThreadPool getInstance() {
        if (sInstance == null) {
            synchronized (LocateThreadPool.class) {
                if (sInstance == null) {
                    sInstance = new LocateThreadPool();
                }
            }
        }
        return sInstance;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
