/*
 * Shows an ActivityToast from any thread. The overloads fill in a default duration of -1 and
 * centered gravity, then hand off to the four-argument overload. That overload posts to the main
 * thread through ThreadPoolScheduler when the caller is on another thread, then calls
 * showToastNow.
 */
package com.sankuai.xm.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.view.Gravity;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.ui.widget.ActivityToast;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

public class ToastUtils {
    static {
        PaladinResources.register("066e71eecf6bd45d21f4673948437e65");
    }

    private ToastUtils() {
    }

    public static void showToast(Context context, @StringRes int msgResId) {
        showToast(context, msgResId, -1);
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, -1);
    }

    /**
     * A null context does nothing, because the resource cannot be resolved without one.
     */
    public static void showToast(Context context, @StringRes int msgResId, int duration) {
        if (context != null) {
            showToast(context, context.getResources().getString(msgResId), duration);
        }
    }

    public static void showToast(Context context, String text, int duration) {
        showToast(context, text, duration, Gravity.CENTER);
    }

    public static void showToast(final Context context, final String text, final int duration, final int gravity) {
        if (context != null) {
            // Compares loopers so toast creation always happens on the main thread. Calls from the
            // main thread show at once instead of being queued.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadPoolScheduler.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        ToastUtils.showToastNow(context, text, duration, gravity);
                    }
                });
            } else {
                showToastNow(context, text, duration, gravity);
            }
        }
    }

    private static void showToastNow(Context context, String text, int duration, int gravity) {
        // Only an Activity context shows a toast. An application or service context silently shows
        // nothing.
        if (context instanceof Activity) {
            ActivityToast.make((Activity) context, text, duration).setGravity(gravity).show();
        }
    }
}
