/*
 * Gives callers one fixed ThreadPool whose IO and queue submissions go to the pool ExtendManager
 * held when loadTarget last ran. getInstance builds the single wrapper and loads the pool once.
 * Each submission takes the wrapper's lock, checks the shared static target, then either delegates
 * or logs.
 */
package com.sankuai.xm.extendwrapper;

import com.meituan.android.paladin.b;
import com.sankuai.xm.extend.ExtendManager;
import com.sankuai.xm.log.XmLogger;
import com.sankuai.xm.threadpool.ThreadPool;

/**
 * Forwards tasks to the ThreadPool held by ExtendManager. If no pool is loaded, the runnable is
 * dropped without running and without an exception. Errors from the pool are logged and swallowed.
 */
public class ThreadPoolWrapper extends WrapperBase implements ThreadPool {
    private static volatile ThreadPoolWrapper instance;
    /**
     * Static but read and written only under the wrapper's own monitor, so the lock works across
     * calls only through the instance getInstance returns.
     */
    private static ThreadPool target;

    static {
        b.a("81945b11188796ab736a83c729889669");
        target = null;
    }

    public static ThreadPoolWrapper getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolWrapper.class) {
                if (instance == null) {
                    ThreadPoolWrapper wrapper = new ThreadPoolWrapper();
                    wrapper.loadTarget();
                    instance = wrapper;
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the pool with ExtendManager's current one, which may be null.
     */
    public void loadTarget() {
        try {
            synchronized (this) {
                target = ExtendManager.getInstance().getThreadPool();
                if (target == null) {
                    XmLogger.warn("ThreadPoolWrapper::setTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.error(e, "ThreadPoolWrapper");
        }
    }

    @Override
    public void runOnIOThread(Runnable r) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("ThreadPoolWrapper::runOnIOThread sTarget null");
                    return;
                }
                // The lock is held for the whole submission call, so a pool that blocks while
                // accepting a task stalls every other submission.
                target.runOnIOThread(r);
            }
        } catch (Exception e) {
            XmLogger.error(e, "ThreadPoolWrapper");
        }

    }

    @Override
    public void runOnQueueThread(int threadId, Runnable r) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.warn("ThreadPoolWrapper::runOnQueueThread sTarget null");
                    return;
                }
                // threadId is passed on unchanged; which queue it picks is up to the pool.
                target.runOnQueueThread(threadId, r);
            }
        } catch (Exception e) {
            XmLogger.error(e, "ThreadPoolWrapper");
        }

    }
}
