package com.dianping.picasso;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dianping.picassocontroller.vc.PicassoVCInput;

/**
 * Stand-in for the Picasso renderer's root view (the maker's renderer, not in the tree).
 * The view a Picasso page draws into. The renderer that turns a bundle's view model into child
 * views is an engine the tree lacks; here the view is a plain frame (a stand-in for that renderer)
 * that the host places and sizes.
 */
public class PicassoView extends FrameLayout {

    private boolean allowResize = true;

    public PicassoView(Context context) {
        super(context);
    }

    public PicassoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: the page keeps the size its host gives it instead of taking the size of its content. */
    public void setAllowResize(boolean allowResize) {
        this.allowResize = allowResize;
        requestLayout();
    }

    /** Shows the computed page of the input: its controller draws into this view. */
    public void paintPicassoInput(PicassoVCInput input) {
        if (input != null && input.host != null) {
            input.host.setPicassoView(this);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!allowResize) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
            measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The view of the page with that tag (a component id), null when there is none. */
    public android.view.View viewWithTag(String tag) {
        return findViewWithTag(tag);
    }
}
