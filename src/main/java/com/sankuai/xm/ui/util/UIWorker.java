/*
 * Process-wide singleton that runs posted Runnables in order on one background HandlerThread,
 * immediately or after a delay. init starts the thread and binds the Handler to its Looper;
 * release quits the Looper, waits for the thread and clears the singleton. When a post is refused,
 * the worker releases, restarts its thread and reinstalls itself as the singleton, but the refused
 * task is not resubmitted.
 */
package com.sankuai.xm.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class UIWorker {

    public static final int TASK_PRIORITY_NORMAL = 0;

    public static final int TASK_PRIORITY_LOW = 1;

    public static final int TASK_PRIORITY_HIGH = 2;

    private static UIWorker sInstance = null;

    private HandlerThread mThread = null;

    private Looper mLooper = null;

    private Handler mHandler = null;

    private UIWorker() {
        init();
    }


    /**
     * Synchronized so concurrent first calls create only one worker and thread.
     */
    public static synchronized UIWorker getInstance() {
        if (sInstance == null) {
            sInstance = new UIWorker();
        }
        return sInstance;
    }


    public void post(Runnable task) {
        boolean result = mHandler.post(task);
        if (!result) {
            ProtoLog.e("UIWorker.post, failed!!!.");
            release();
            init();
            // release set sInstance to null, so this points the singleton back at the rebuilt
            // worker.
            sInstance = this;
        }
    }

    public void post(Runnable task, int millsec) {
        boolean result = mHandler.postDelayed(task, millsec);
        if (!result) {
            ProtoLog.e("UIWorker.post, failed!!!, delay=" + millsec);
            release();
            init();
            sInstance = this;
        }
    }

    /**
     * Removes pending, not yet started posts of this exact Runnable from the queue.
     */
    public void cannel(Runnable task) {
        mHandler.removeCallbacks(task);
    }

    public void release() {
        ProtoLog.i("UIWorker.release.");
        if (mLooper == null || mThread == null || mHandler == null) {
            return;
        }
        mLooper.quit();

        // Waits up to 100 × 20 ms, about two seconds, for the thread to end after its Looper
        // quits; the fields are cleared whether or not it ended.
        final int max = 100;
        final int interval = 20;

        for (int i = 0; i < max; i++) {
            if (mThread.isAlive()) {
                sleep(interval);
            } else {
                ProtoLog.i("UIWorker.release, stopped at i=" + i);
                break;
            }
        }
        sInstance = null;
        mThread = null;
        mLooper = null;
        mHandler = null;
        ProtoLog.i("UIWorker.release, done.");
    }

    private void init() {
        mThread = new HandlerThread("UIWorker");
        mThread.start();
        mLooper = mThread.getLooper();
        mHandler = new Handler(mLooper);
    }

    private void sleep(int millsecs) {
        try {
            Thread.sleep(millsecs);
        } catch (Exception e) {

        }
    }

}
