package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame around a scrolling view of a Picasso page: the subclass makes the inner view
 * (setInnerView), which fills the frame.
 */
public abstract class BaseBounceView<T extends View> extends FrameLayout {

    private final T innerView;

    public BaseBounceView(Context context) {
        super(context);
        innerView = setInnerView(context);
        addView(innerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Makes the scrolling view this frame holds. */
    public abstract T setInnerView(Context context);

    public T getInnerView() {
        return innerView;
    }
}
