package com.dianping.picasso;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.vc.PicassoVCHost;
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

    private boolean autoAdjust;
    private boolean childVCView;
    private PicassoVCHost vcHost;

    /** true: the view takes the size of the model it shows (paintModel). */
    public void setAutoAdjust(boolean autoAdjust) {
        this.autoAdjust = autoAdjust;
    }

    /** true: the view shows a child VC of its host's page, not the page itself. */
    public void setChildVCPicassoView(boolean childVCView) {
        this.childVCView = childVCView;
    }

    /** The controller whose page (or child VC) this view shows. */
    public void setVCHost(PicassoVCHost vcHost) {
        this.vcHost = vcHost;
    }

    /** The view within this one that has the input focus, null when none has. */
    public android.view.View getFocusedView() {
        return findFocus();
    }

    /** Shows the model: nothing is drawn; a view that adjusts takes the model's size (dp). */
    public void paintModel(PicassoModel model) {
        if (autoAdjust && model != null && !model.isNull()) {
            android.view.ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp == null) {
                lp = new android.view.ViewGroup.LayoutParams(0, 0);
            }
            lp.width = PicassoUtils.dip2px(getContext(), model.width);
            lp.height = PicassoUtils.dip2px(getContext(), model.height);
            setLayoutParams(lp);
        }
    }

    private PicassoNotificationCenter.NotificationListener observer;

    /** Hears the events the page's views send (none here, as no view of the page is built). */
    public void setObserver(PicassoNotificationCenter.NotificationListener observer) {
        this.observer = observer;
    }

    /** Shows the computed card of the input: its view model (a view that adjusts takes its size). */
    public void setPicassoInput(PicassoInput input) {
        if (input != null) {
            paintModel(input.viewModel);
        }
        requestLayout();
    }

    /** The view of the page with that tag (a component id), null when there is none. */
    public android.view.View viewWithTag(String tag) {
        return findViewWithTag(tag);
    }
}
