/*
 * Puts a ListView under the pay pull-to-refresh header and tells the library that a pull down may
 * start only while the list's top is in view.
 */
package com.meituan.android.paycommon.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** A ListView under the pay pages' pull-to-refresh header. */
public class PayPullToRefreshListView extends PayPullToRefreshBase<ListView> {

    public PayPullToRefreshListView(Context context) {
        super(context);
    }

    public PayPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // An empty list, or one with no rows laid out yet, counts as being at its top, so a pull
        // may start.
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        // The first row must be in view and not scrolled even partly off: a top of -5 with a top
        // padding of 0 gives false.
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getListPaddingTop();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
