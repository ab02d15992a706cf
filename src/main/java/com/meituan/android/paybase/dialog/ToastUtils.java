package com.meituan.android.paybase.dialog;

import android.content.Context;
import android.widget.Toast;

/** The pay base's short notices; a success notice is the same toast, its kind kept for the reader. */
public final class ToastUtils {

    public enum ToastType {
        TOAST_TYPE_COMMON, TOAST_TYPE_SUCCESS
    }

    private ToastUtils() {
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, ToastType.TOAST_TYPE_COMMON);
    }

    public static void showToast(Context context, String text, ToastType type) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
