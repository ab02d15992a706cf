package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short message over a view's or an activity's window. Durations are a snackbar's: 0 shows it
 * long, any other value short; it sits at the gravity given (the bottom by default).
 */
public class SnackbarBuilder {

    private final Toast toast;
    private final TextView textView;
    private final LinearLayout content;

    public SnackbarBuilder(View view, CharSequence text, int duration) {
        this(view.getContext(), text, duration);
    }

    public SnackbarBuilder(Activity activity, CharSequence text, int duration) {
        this((Context) activity, text, duration);
    }

    private SnackbarBuilder(Context context, CharSequence text, int duration) {
        toast = Toast.makeText(context, text, duration == 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setText(text);
        content.addView(textView);
    }

    /** The text's size in sp. */
    public SnackbarBuilder setTextSize(float sizeSp) {
        textView.setTextSize(sizeSp);
        toast.setView(content);
        return this;
    }

    /** A view shown before the text (an icon, a spinner). */
    public SnackbarBuilder setIconView(View icon) {
        content.addView(icon, 0);
        toast.setView(content);
        return this;
    }

    public SnackbarBuilder setBackgroundColor(int color) {
        content.setBackgroundColor(color);
        toast.setView(content);
        return this;
    }

    public void dismiss() {
        toast.cancel();
    }

    public SnackbarBuilder setGravity(int gravity) {
        toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : toast.getYOffset());
        return this;
    }

    public void show() {
        toast.show();
    }
}
