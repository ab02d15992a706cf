package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short message shown over an activity for a toast's duration (LENGTH_SHORT or LENGTH_LONG),
 * at the gravity given (bottom by default).
 */
public class ActivityToast {
    private final Toast toast;

    public ActivityToast(Activity activity, CharSequence text, int duration) {
        toast = Toast.makeText(activity, text, duration);
    }

    public static ActivityToast make(Activity activity, CharSequence text, int duration) {
        return new ActivityToast(activity, text, duration);
    }

    public ActivityToast setGravity(int gravity) {
        toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : toast.getYOffset());
        return this;
    }

    public void show() {
        toast.show();
    }
}
