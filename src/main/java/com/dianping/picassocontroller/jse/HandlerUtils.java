package com.dianping.picassocontroller.jse;

import android.os.Handler;
import android.os.Looper;

import com.dianping.picassocontroller.vc.PicassoVCHost;

/**
 * Runs work on a handler's thread: at once when already on it, else posted.
 */
public class HandlerUtils {

    public static void postToHandler(Handler handler, Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void runOnJsThread(PicassoVCHost host, Runnable runnable) {
        postToHandler(host.getJsHandler(), runnable);
    }
}
