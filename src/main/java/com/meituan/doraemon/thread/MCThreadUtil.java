/*
 * Static helpers that hand UI work to UIThreadUtil, including delayed posting and cancelling, and
 * background work to MCExecutor's shared pool or its serial executor.
 */
package com.meituan.doraemon.thread;

import android.support.annotation.NonNull;

import com.meituan.android.mrn.utils.UIThreadUtil;
import com.meituan.android.paladin.b;

public class MCThreadUtil {

    static {
        b.a("e5bc11249ebd87033e5a33a355dbb613");
    }

    public static boolean isOnUiThread() {
        return UIThreadUtil.isOnUiThread();
    }

    public static void executeOnUiThread(Runnable runnable) {
        UIThreadUtil.runOnUiThread(runnable);
    }

    public static void executeOnUiThread(Runnable runnable, long delayMillis) {
        UIThreadUtil.runOnUiThreadAndDelay(runnable, delayMillis);
    }

    public static void cancelUiThreadRunnable(Runnable runnable) {
        UIThreadUtil.removeRunnable(runnable);
    }

    /**
     * Null is ignored; a saturated shared pool makes this throw RejectedExecutionException.
     */
    public static void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        MCExecutor.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    public static void serialExecute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        MCExecutor.SERIAL_EXECUTOR.execute(runnable);
    }

    /**
     * 通过给定的runnable创建一个新的thread
     *
     * @param runnable 不得为空
     * @return 新的thread
     */
    public static Thread newThread(@NonNull Runnable runnable) {
        // The thread is only created, not started, and takes the next shared "MCThread #n" name.
        return MCExecutor.sThreadFactory.newThread(runnable);
    }

}
