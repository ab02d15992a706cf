/*
 * Shows toasts. Activity callers go through showToastOnUiThread, which posts to the UI thread.
 * Below API 26 it uses the platform Toast; from API 26 on it uses a ToastBuilder placed at the
 * bottom centre, 50dp above the edge. Contexts that are not Activities get a plain Toast on the
 * application context, on the caller's own thread.
 */
package com.dianping.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import com.dianping.app.DPApplication;

/**
 * @description toast 工具类
 */
public class ToastUtils {

    static {
        com.meituan.android.paladin.b.a("7d80596c170f010de1eb5d2171e2abcb");
    }

    public static void showToast(final Activity activity, final String message) {
        showToastOnUiThread(activity, message, Toast.LENGTH_SHORT);
    }

    public static void showToastForContext(final Context context, final String message) {
        // The non-Activity branch is not posted to the UI thread, so the caller must be on a
        // thread with a Looper.
        if (context instanceof Activity) {
            showToastOnUiThread((Activity) context, message, Toast.LENGTH_SHORT);
        } else {
            Toast.makeText(DPApplication.instance(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastWithDuration(final Context context, final String message, final int duration) {
        if (context instanceof Activity) {
            showToastOnUiThread((Activity) context, message, duration);
        } else {
            Toast.makeText(DPApplication.instance(), message, duration).show();
        }
    }

    public static void showToastOnUiThread(final Activity activity, final String message, final int duration) {
        // A null activity quietly drops the message, with no fallback to the application context.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Android 8.0 及以上使用自定义的提示组件，底部居中显示
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        // Even with an activity in hand, the older path builds the Toast on the
                        // application context.
                        Toast.makeText(DPApplication.instance(), message, duration).show();
                    } else {
                        new com.sankuai.meituan.android.ui.widget.ToastBuilder(activity, message, duration)
                                .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                                .setMargins(0, 0, 0, com.sankuai.meituan.android.ui.widget.ToastBuilder.dp2px(activity, 50.0F)).show();
                    }
                }
            });
        }
    }

    /**
     * 以 -1 作为时长显示提示
     */
    public static void showDefaultToast(final Activity activity, final String message) {
        // The value -1 is passed through unchanged as the duration to whichever toast is used.
        showToastOnUiThread(activity, message, -1);
    }
}
