/*
 * Reports soft-keyboard changes by watching this layout's own height. When the height falls or
 * rises by more than a quarter of the root view's height between two size changes, the registered
 * listener gets KEYBOARD_SHOW or KEYBOARD_HIDE.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells a listener when the soft keyboard opens or closes (the layout shrinks
 * or grows back by a large amount).
 */
public class ResizeLinearLayout extends LinearLayout {

    public static final int KEYBOARD_SHOW = -3;
    public static final int KEYBOARD_HIDE = 1;

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }

    private onKybdsChangeListener listener;

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, so nothing is reported then. Without a listener nothing
        // is measured.
        if (listener == null || oldh == 0) {
            return;
        }
        // Example: a 1920-pixel root gives a threshold of 480. Shrinking from 1800 to 1200 (600)
        // reports show, while a change of 100 reports nothing.
        int threshold = getRootView().getHeight() / 4;
        if (oldh - h > threshold) {
            listener.onKeyBoardStateChange(KEYBOARD_SHOW);
        } else if (h - oldh > threshold) {
            listener.onKeyBoardStateChange(KEYBOARD_HIDE);
        }
    }
}
