/*
 * Pull-to-refresh scroll view that reports the inner ScrollView's vertical offset to a single
 * listener each time the view tree signals a scroll change.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.meituan.android.paladin.PaladinResources;

public class PullToRefreshScrollView extends com.handmark.pulltorefresh.library.PullToRefreshScrollView {

    private ScrollChangeListener scrollListener;

    static {
        PaladinResources.register("ccf83a59c6552e448414a0c4afda45ab");
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        final ScrollView scrollView = super.createRefreshableView(context, attrs);
        if (scrollView != null) {
            ViewTreeObserver vto = scrollView.getViewTreeObserver();
            // This hooks the shared view-tree observer, so the callback also runs on other scroll
            // changes in the tree, and each call reads the current scrollY.
            vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (scrollListener != null) {
                        scrollListener.onScroll(scrollView.getScrollY());
                    }
                }
            });
        }
        return scrollView;
    }

    /**
     * Only one listener is kept, and setting another replaces it.
     */
    public void setOnScrollListener(ScrollChangeListener listener) {
        scrollListener = listener;
    }

    public interface ScrollChangeListener {
        void onScroll(int y);
    }
}
