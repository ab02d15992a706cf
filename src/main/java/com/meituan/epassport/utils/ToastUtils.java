package com.meituan.epassport.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * Short toasts for the sign-in screens. Nothing is shown without a context or a message; the
 * toast goes through SafeToastHooker, which guards it on Android 7.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, message, Toast.LENGTH_SHORT);
        SafeToastHooker.hook(toast);
        toast.show();
    }

    /** The message about the given view (a field, the bar above it): shown as the same short toast. */
    public static void show(Context context, String message, View anchor) {
        show(context, message);
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }
}
