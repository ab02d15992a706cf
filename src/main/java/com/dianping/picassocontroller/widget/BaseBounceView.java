package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;

/**
 * A frame around a scrolling view of a Picasso page: the subclass makes the inner view
 * (setInnerView), which fills the frame. The inner view sits in a pull-to-refresh layout, which
 * stays off until the page gives its refresh header (setHeaderViewModel).
 */
public abstract class BaseBounceView<T extends View> extends FrameLayout {

    private final T innerView;
    private final PCSSwipeLayout swipeLayout;

    public BaseBounceView(Context context) {
        this(context, null);
    }

    public BaseBounceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerView = setInnerView(context);
        swipeLayout = new PCSSwipeLayout(context);
        swipeLayout.addView(innerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeLayout.setRefreshView();
        addView(swipeLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Makes the scrolling view this frame holds. */
    public abstract T setInnerView(Context context);

    public T getInnerView() {
        return innerView;
    }

    /**
     * The page's refresh header: a pull past its height starts a refresh, and giving it turns
     * pulling to refresh on.
     */
    public void setHeaderViewModel(PicassoModel headerModel) {
        swipeLayout.setRefreshHeight(PicassoUtils.dip2px(getContext(), headerModel.height));
        swipeLayout.setPullRefreshEnable(true);
    }

    public void setRefreshEnable(boolean enable) {
        swipeLayout.setPullRefreshEnable(enable);
    }

    public boolean isRefreshEnable() {
        return swipeLayout.isPullRefreshEnable();
    }

    public void setOnRefreshListener(PCSSwipeLayout.OnRefreshListener listener) {
        swipeLayout.setOnRefreshListener(listener);
    }

    /** Opens the refresh header from closed and refreshes. */
    public void startRefresh() {
        swipeLayout.startRefresh(0);
    }

    /** Ends the refresh: the header closes. */
    public void stopRefresh() {
        swipeLayout.finishPullRefresh();
    }

    public boolean isRefreshing() {
        return swipeLayout.isRefreshing();
    }

    public boolean isStoppingRefresh() {
        return swipeLayout.isStoppingRefresh();
    }
}
