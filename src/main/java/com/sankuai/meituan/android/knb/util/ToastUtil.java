/*
 * Shows short or long toasts over an activity through one helper, which shows nothing when the
 * activity is null or already finishing.
 */
package com.sankuai.meituan.android.knb.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * The web container's toasts.
 */
public class ToastUtil {
    public static void showShort(Activity activity, String text) {
        show(activity, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Activity activity, String text) {
        show(activity, text, Toast.LENGTH_LONG);
    }

    private static void show(Activity activity, String text, int duration) {
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, text, duration).show();
        }
    }
}
