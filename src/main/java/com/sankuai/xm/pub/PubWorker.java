/*
 * Runs tasks on one lazily created background HandlerThread shared across the package. Both post
 * methods count each task in a TaskCounter and hand it to a BaseHandler on that thread's Looper.
 * If the handler rejects a task, the worker is torn down and rebuilt in place. release quits the
 * looper, waits briefly for the thread to stop and clears the singleton, so the next getInstance
 * builds a new worker.
 */
package com.sankuai.xm.pub;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sankuai.xm.base.util.BaseHandler;
import com.sankuai.xm.base.util.TaskCounter;
import com.sankuai.xm.protobase.ProtoLog;

public class PubWorker {
    public static final int TASK_PRIORITY_HIGH = 2;
    public static final int TASK_PRIORITY_NORMAL = 0;
    public static final int TASK_PRIORITY_LOW = 1;

    private static PubWorker sInstance = null;
    private HandlerThread mThread = null;
    private Looper mLooper = null;
    private Handler mHandler = null;
    private TaskCounter mCounter = new TaskCounter("PubWorker");

    public static PubWorker getInstance() {
        if (sInstance == null) {
            sInstance = new PubWorker();
        }
        return sInstance;
    }

    public void post(final Runnable task) {
        mCounter.add();
        // Handler.post returns false when its looper no longer accepts messages; the worker then
        // rebuilds its thread and sets sInstance to itself again, because release cleared it.
        if (!mHandler.post(task)) {
            ProtoLog.error("PubWorker.post, failed!!!.");
            release();
            init();
            sInstance = this;
        }
    }

    public void post(final Runnable task, int milliseconds) {
        mCounter.add();
        if (!mHandler.postDelayed(task, milliseconds)) {
            ProtoLog.error("PubWorker.post, failed!!!, delay=" + milliseconds);
            release();
            init();
            sInstance = this;
        }
    }

    public void cannel(Runnable task) {
        mHandler.removeCallbacks(task);
        mCounter.sub();
    }

    public void release() {
        ProtoLog.log("PubWorker.release.");
        mCounter.reset();
        if (mLooper != null && mThread != null && mHandler != null) {
            // quit the looper and wait for the thread to stop
            mLooper.quit();
            // Waits at most 100 × 20 ms, about 2 s, for the thread to exit, then clears the fields
            // whether or not it has stopped.
            for (int i = 0; i < 100; ++i) {
                if (!mThread.isAlive()) {
                    ProtoLog.log("PubWorker.release, stopped at i=" + i);
                    break;
                }
                sleep(20);
            }
            sInstance = null;
            mThread = null;
            mLooper = null;
            mHandler = null;
            ProtoLog.log("PubWorker.release, done.");
        }
    }

    private PubWorker() {
        init();
    }

    private void init() {
        mCounter.reset();
        mThread = new HandlerThread("PubWorker");
        mThread.start();
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // built on a ready looper.
        mLooper = mThread.getLooper();
        mHandler = new BaseHandler(mCounter, mLooper);
    }

    private void sleep(int milliSecs) {
        try {
            Thread.sleep(milliSecs);
        } catch (Exception e) {
        }
    }

}
