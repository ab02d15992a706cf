package com.dianping.titans.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame a page's dynamic title bar sits in, over the page.
 */
public class ZIndexFrameLayout extends FrameLayout {

    public ZIndexFrameLayout(Context context) {
        super(context);
    }

    /** Where a child sits in the frame. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
