/*
 * Runs posted tasks on a single maximum-priority HandlerThread reached through a lazily created
 * singleton, counting them in a TaskCounter that the BaseHandler also receives. init starts the
 * thread and builds the handler on its Looper. release quits the Looper, waits briefly for the
 * thread to stop, and clears the fields and the singleton. If a post is refused, the worker tears
 * itself down, restarts and registers itself as the singleton again.
 */
package com.sankuai.xm.protobase;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sankuai.xm.base.util.BaseHandler;
import com.sankuai.xm.base.util.TaskCounter;

public class ProtoHPWorker {
    private static ProtoHPWorker sInstance = null;
    private HandlerThread mThread = null;
    private Looper mLooper = null;
    private Handler mHandler = null;
    private TaskCounter mCounter = null;

    public static synchronized ProtoHPWorker getInstance() {
        if (sInstance == null) {
            sInstance = new ProtoHPWorker();
        }

        return sInstance;
    }

    private ProtoHPWorker() {
        mCounter = new TaskCounter("ProtoHPWorker");

        init();
    }

    public void post(Runnable runnable) {
        mCounter.add();
        // Handler.post returns false when the Looper is quitting. After the restart the runnable
        // is not posted again, and the add above is wiped by the resets in release and init.
        if (!mHandler.post(runnable)) {
            ProtoLog.error("ProtoHPWorker.post, failed!!!.");
            // Locking the class shares the lock with getInstance, so no caller sees sInstance as
            // null between release clearing it and the reassignment to this same object.
            synchronized (ProtoHPWorker.class) {
                release();
                init();
                sInstance = this;
            }
        }
    }

    public void post(Runnable runnable, int delay) {
        mCounter.add();
        if (!mHandler.postDelayed(runnable, delay)) {
            ProtoLog.error("ProtoHPWorker.post, failed!!!, delay=" + delay);
            synchronized (ProtoHPWorker.class) {
                release();
                init();
                sInstance = this;
            }
        }
    }

    public void cannel(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
        // The counter is decremented once per call, whether or not the runnable was still queued.
        mCounter.sub();
    }

    public void release() {
        ProtoLog.log("ProtoHPWorker.release.");

        mCounter.reset();

        if (mLooper == null || mThread == null || mHandler == null) {
            return;
        }
        mLooper.quit();
        // wait up to 100 * 20ms for the handler thread to stop
        for (int i = 0; i < 100; ++i) {
            if (mThread.isAlive() == false) {
                ProtoLog.log("ProtoHPWorker.release, stopped at i=" + i);
                break;
            } else {
                sleep(20);
            }
        }

        // The fields are cleared even if the thread is still alive after the wait. After that,
        // post or cannel on this object throws NullPointerException, while getInstance builds a
        // new worker.
        sInstance = null;
        mThread = null;
        mLooper = null;
        mHandler = null;

        ProtoLog.log("LoginHPWorker.release, done.");
    }

    private void init() {
        mThread = new HandlerThread("LoginHPWorker");
        mThread.start();

        mCounter.reset();
        mLooper = mThread.getLooper();
        mHandler = new BaseHandler(mCounter, mLooper);

        mThread.setPriority(Thread.MAX_PRIORITY);
    }

    private void sleep(int msec) {
        try {
            Thread.sleep(msec);
        } catch (Exception e) {
        }
    }
}
