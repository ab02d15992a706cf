package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Stands in for the maker's UI kit's CustomToast (a toast placed by gravity and margins over an
 * activity or a dialog): a plain Android toast with the text and duration, at the gravity and offsets asked.
 */
public class CustomToast {
    private final Toast toast;
    private int gravity;
    private int left;
    private int top;
    private int right;
    private int bottom;

    public CustomToast(Activity activity, CharSequence text, int duration) {
        toast = Toast.makeText(activity, text, duration);
    }

    /** A toast over a dialog's window (its context's). */
    public CustomToast(Dialog dialog, CharSequence text, int duration) {
        toast = Toast.makeText(dialog.getContext(), text, duration);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public CustomToast setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public CustomToast setMargins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return this;
    }

    public void show() {
        if (gravity != 0) {
            toast.setGravity(gravity, left - right, bottom > 0 ? bottom : top);
        }
        toast.show();
    }
}
