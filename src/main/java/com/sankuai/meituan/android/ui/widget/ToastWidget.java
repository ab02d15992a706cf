package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.widget.Toast;

/**
 * A short message over an activity, at the gravity given; the duration is a toast's.
 */
public class ToastWidget {

    private final Toast toast;

    public ToastWidget(Activity activity, CharSequence text, int duration) {
        toast = Toast.makeText(activity, text, duration);
    }

    public ToastWidget setGravity(int gravity) {
        toast.setGravity(gravity, 0, 0);
        return this;
    }

    public void show() {
        toast.show();
    }
}
