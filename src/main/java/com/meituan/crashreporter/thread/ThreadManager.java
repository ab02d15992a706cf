/*
 * Runs posted tasks on one background HandlerThread created on demand. startThread must be called
 * first. The Handler is then built lazily by the next getInstance call, and tasks posted before
 * that are dropped without notice.
 */
package com.meituan.crashreporter.thread;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadManager {
    static {
        com.meituan.android.paladin.b.a("26beafe402fad4eaebe34ee2e4e63965");
    }

    private static volatile ThreadManager instance;
    private HandlerThread handlerThread;
    private Handler handler;
    private volatile boolean handlerReady = false;
    private volatile boolean started;

    private ThreadManager() {
    }

    public void startThread() {
        this.handlerThread = new HandlerThread("ThreadManager");
        this.handlerThread.start();
        this.started = true;
    }

    public void initHandler() {
        this.handler = new Handler(this.handlerThread.getLooper());
        this.handlerReady = true;
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }

        // initHandler depends on startThread having run, because getLooper waits for the started
        // thread to prepare its looper.
        if (instance.started && !instance.handlerReady) {
            instance.initHandler();
        }
        return instance;
    }

    public void post(ThreadTask task) {
        if ((this.handlerReady) && (this.handler != null)) {
            this.handler.post(task);
        }
    }

    public void postRepeating(final ThreadTask task, long delayMillis, final long intervalMillis) {
        if ((this.handlerReady) && (this.handler != null)) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    // Reschedules itself after each run, so runs are spaced by intervalMillis plus
                    // the task's own duration. The first run comes after delayMillis.
                    ThreadManager.this.handler.postDelayed(this, intervalMillis);
                }
            }, delayMillis);
        }
    }
}
