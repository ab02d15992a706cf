package com.sankuai.xm.protobase;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sankuai.xm.base.util.BaseHandler;
import com.sankuai.xm.base.util.TaskCounter;

/**
 * The low-priority counterpart of ProtoHPWorker: posted tasks run one after another on one
 * handler thread at minimum priority (reports, logs and other work that must not hold up the
 * link).
 */
public class ProtoLPWorker {
    private static ProtoLPWorker sInstance = null;
    private HandlerThread mThread = null;
    private Looper mLooper = null;
    private Handler mHandler = null;
    private final TaskCounter mCounter = new TaskCounter("ProtoLPWorker");

    public static synchronized ProtoLPWorker getInstance() {
        if (sInstance == null) {
            sInstance = new ProtoLPWorker();
        }
        return sInstance;
    }

    private ProtoLPWorker() {
        init();
    }

    public void post(Runnable runnable) {
        mCounter.add();
        if (!mHandler.post(runnable)) {
            ProtoLog.error("ProtoLPWorker.post, failed!!!.");
            release();
            getInstance().post(runnable);
        }
    }

    public void post(Runnable runnable, int delay) {
        mCounter.add();
        if (!mHandler.postDelayed(runnable, delay)) {
            ProtoLog.error("ProtoLPWorker.post, failed!!!, delay=" + delay);
            release();
            getInstance().post(runnable, delay);
        }
    }

    /** Stops the thread; the next getInstance starts a new worker. */
    public void release() {
        mCounter.reset();
        if (mLooper != null) {
            mLooper.quit();
        }
        synchronized (ProtoLPWorker.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        mThread = null;
        mLooper = null;
    }

    private void init() {
        mThread = new HandlerThread("LoginLPWorker");
        mThread.start();
        mCounter.reset();
        mLooper = mThread.getLooper();
        mHandler = new BaseHandler(mCounter, mLooper);
        mThread.setPriority(Thread.MIN_PRIORITY);
    }
}
