package com.meituan.android.paycommon.lib.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The pay pages' pull-to-refresh view: the library's PullToRefreshBase, whose refresh listener
 * hears of this view, with the pay pages' settings of its loading image.
 */
public abstract class PayPullToRefreshBase<T extends View> extends PullToRefreshBase<T> {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PayPullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PayPullToRefreshBase<V> refreshView);
    }

    private boolean showIndicator = true;

    public PayPullToRefreshBase(Context context) {
        super(context);
    }

    public PayPullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener2<T> listener) {
        super.setOnRefreshListener(listener == null ? null : new PullToRefreshBase.OnRefreshListener2<T>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<T> refreshView) {
                listener.onPullDownToRefresh(PayPullToRefreshBase.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
                listener.onPullUpToRefresh(PayPullToRefreshBase.this);
            }
        });
    }

    /** The library's header draws no end indicators; the setting is kept for the pages that ask. */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public boolean isShowIndicator() {
        return showIndicator;
    }

    /** The image the header turns while it refreshes. */
    public void setFrameImageBackground(Drawable drawable) {
        getLoadingLayoutProxy().setLoadingDrawable(drawable);
    }

    /** Whether the header's image shows while the list is pulled. */
    public void setPullImageVisibility(int visibility) {
        getLoadingLayoutProxy().setLoadingVisible(visibility == View.VISIBLE);
    }
}
