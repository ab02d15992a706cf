package com.sankuai.meituan.android.ui.widget;

import android.view.View;
import android.widget.Toast;

/**
 * Stands in for the maker's UI kit's ToastBar (a bar of text shown over a view for a while): a
 * plain Android toast with the text, short for a duration of -1 or below, long otherwise.
 */
public class ToastBar {
    private final View anchor;
    private final CharSequence text;
    private final int duration;
    private int gravity;
    private int marginTop;

    private ToastBar(View anchor, CharSequence text, int duration) {
        this.anchor = anchor;
        this.text = text;
        this.duration = duration;
    }

    public static ToastBar make(View anchor, CharSequence text, int duration) {
        return new ToastBar(anchor, text, duration);
    }

    public ToastBar setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastBar setMargins(int left, int top, int right, int bottom) {
        this.marginTop = top;
        return this;
    }

    public void show() {
        Toast toast = Toast.makeText(anchor.getContext(), text, duration <= -1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        if (gravity != 0) {
            toast.setGravity(gravity, 0, marginTop);
        }
        toast.show();
    }
}
