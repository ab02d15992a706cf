package com.sankuai.xm.uinfo;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The user-info module's worker: posted tasks run one after another on its own thread, started
 * on first use and again after release.
 */
public class UInfoWorker {
    private HandlerThread mThread;
    private Handler mHandler;

    private synchronized Handler handler() {
        if (mHandler == null) {
            mThread = new HandlerThread("UInfoWorker");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
        return mHandler;
    }

    public void post(Runnable task) {
        handler().post(task);
    }

    public void post(Runnable task, int delayMillis) {
        handler().postDelayed(task, delayMillis);
    }

    /** Drops the pending tasks and stops the thread. */
    public synchronized void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mThread.quit();
            mHandler = null;
            mThread = null;
        }
    }
}
