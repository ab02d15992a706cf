package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * A short message over a view's or an activity's window. Durations are a snackbar's: 0 shows it
 * long, any other value short; it sits at the gravity given (the bottom by default).
 */
public class SnackbarBuilder {

    private final Toast toast;

    public SnackbarBuilder(View view, CharSequence text, int duration) {
        this(view.getContext(), text, duration);
    }

    public SnackbarBuilder(Activity activity, CharSequence text, int duration) {
        this((Context) activity, text, duration);
    }

    private SnackbarBuilder(Context context, CharSequence text, int duration) {
        toast = Toast.makeText(context, text, duration == 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public SnackbarBuilder setGravity(int gravity) {
        toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : toast.getYOffset());
        return this;
    }

    public void show() {
        toast.show();
    }
}
