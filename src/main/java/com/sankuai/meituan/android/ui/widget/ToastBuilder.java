package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short message shown over an activity (or a view's window): the gravity set with setGravity(),
 * the margins set with setMargins(left, top, right, bottom), a view above the text set with
 * setTopView(view), shown by show(). Toast.LENGTH_LONG keeps it long; any other duration is short.
 */
public class ToastBuilder {
    private final Toast toast;
    private final CharSequence text;
    private View topView;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private int xOffset;
    private int yOffset;

    public ToastBuilder(Activity activity, CharSequence text, int duration) {
        this((Context) activity, text, duration);
    }

    public ToastBuilder(View view, CharSequence text, int duration) {
        this(view.getContext(), text, duration);
    }

    private ToastBuilder(Context context, CharSequence text, int duration) {
        toast = Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        this.text = text;
    }

    /** dp to pixels on the context's screen. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public ToastBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastBuilder setMargins(int left, int top, int right, int bottom) {
        xOffset = left;
        yOffset = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? bottom : top;
        return this;
    }

    public ToastBuilder setTopView(View view) {
        topView = view;
        return this;
    }

    public void show() {
        if (topView != null) {
            LinearLayout box = new LinearLayout(topView.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.addView(topView);
            TextView message = new TextView(topView.getContext());
            message.setText(text);
            box.addView(message);
            toast.setView(box);
        }
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
