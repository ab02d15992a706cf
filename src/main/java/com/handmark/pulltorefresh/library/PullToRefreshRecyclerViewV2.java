/*
 * Puts a RecyclerViewCompat with id android.R.id.list under the pull header; it counts as ready
 * for a pull when it has no rows or shows position 0 at its top.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.view.RecyclerViewCompat;

/**
 * A RecyclerViewCompat (id android.R.id.list) that can be pulled to refresh.
 */
public class PullToRefreshRecyclerViewV2 extends PullToRefreshBase<RecyclerViewCompat> {

    public PullToRefreshRecyclerViewV2(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerViewCompat createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerViewCompat view = new RecyclerViewCompat(context, attrs);
        view.setId(android.R.id.list);
        return view;
    }

    @Override
    protected boolean isReadyForPullStart() {
        RecyclerViewCompat view = getRefreshableView();
        // A missing adapter, zero items or no laid-out children all count as the top.
        if (view.getAdapter() == null || view.getAdapter().getItemCount() == 0 || view.getChildCount() == 0) {
            return true;
        }
        // The position counts header views, so when headers exist, position 0 is the first header.
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }
}
