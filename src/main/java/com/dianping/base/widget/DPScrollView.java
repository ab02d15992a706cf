/*
 * Adds one thing to ScrollView: each scroll change, with its new and old offsets, is passed to at
 * most one listener set by setScrollViewListener.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener when it scrolls.
 */
public class DPScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(View who, int l, int t, int oldl, int oldt);
    }

    private ScrollViewListener scrollViewListener;

    public DPScrollView(Context context) {
        super(context);
    }

    public DPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first, so the view's own handling is done before the listener hears
        // of the change; with no listener set, nothing is passed on.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
