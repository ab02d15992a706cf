package com.meituan.android.common.locate.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Where the location SDK runs the work it keeps to one thread (timers, store uploads, log
 * records): the app's main looper, so that work never overlaps.
 */
public class FakeMainThread {

    private static volatile FakeMainThread sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static FakeMainThread getInstance() {
        if (sInstance == null) {
            synchronized (FakeMainThread.class) {
                if (sInstance == null) {
                    sInstance = new FakeMainThread();
                }
            }
        }
        return sInstance;
    }

    public Handler getHandler() {
        return handler;
    }

    public Looper getLooper() {
        return handler.getLooper();
    }

    public boolean post(Runnable task) {
        return handler.post(task);
    }

    public boolean postDelay(Runnable task, long delayMillis) {
        return handler.postDelayed(task, delayMillis);
    }
}
