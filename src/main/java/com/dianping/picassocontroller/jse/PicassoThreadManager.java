/*
 * Routes a Runnable onto a host's JS-engine thread or the Android main thread. Each run method
 * compares the calling thread's Looper with the target one: on a match it runs the task inline, so
 * the work is done before the call returns; otherwise it posts the task to the given Handler,
 * where it runs later in queue order. The host-based overloads read their Handler from
 * PCSHostWrapper.
 */
package com.dianping.picassocontroller.jse;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.meituan.android.paladin.b;

public class PicassoThreadManager {
    static {
        b.a("e2c0634eca61a390bf107de44e6cf5a3");
    }

    /**
     * 在JS线程执行，不在JS线程时投递到JS线程
     */
    public static void runOnJSThread(@NonNull PCSHostWrapper wrapper, @NonNull Runnable runnable) {
        // The thread is decided by Looper identity, so a thread with no Looper of its own always
        // posts.
        if (!inJSThread(wrapper)) {
            wrapper.getJsHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    public static void runOnJSThread(@NonNull Handler jsHandler, @NonNull Runnable runnable) {
        if (!inJSThread(jsHandler)) {
            jsHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public static boolean inJSThread(@NonNull PCSHostWrapper wrapper) {
        return Looper.myLooper() == getJSLooper(wrapper);
    }

    private static boolean inJSThread(@NonNull Handler jsHandler) {
        return Looper.myLooper() == jsHandler.getLooper();
    }

    public static Looper getJSLooper(@NonNull PCSHostWrapper wrapper) {
        return wrapper.getJsHandler().getLooper();
    }

    public static boolean inMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUIThread(@NonNull PCSHostWrapper wrapper, @NonNull Runnable runnable) {
        runOnUIThread(wrapper.getUiHandler(), runnable);
    }

    public static void runOnUIThread(@NonNull Handler uiHandler, @NonNull Runnable runnable) {
        // The check is against the process main Looper, not uiHandler's own Looper, so a task only
        // ever runs inline on the main thread.
        if (!inMainThread()) {
            uiHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
