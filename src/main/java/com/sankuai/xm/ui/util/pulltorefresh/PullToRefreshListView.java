/*
 * Pull-to-refresh list: the base class supplies the header and touch handling, and this class
 * supplies a ListView and the test for when it is scrolled to its top. setAdapter, setSelection
 * and setTranscriptMode pass straight through to the inner list.
 */
package com.sankuai.xm.ui.util.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sankuai.xm.ui.util.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * A pull-to-refresh list: its list (id android.R.id.list) refreshes on a pull from its top.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new InternalListView(context);
        // Giving the list the platform's list id lets code that looks up android.R.id.list inside
        // this view find it.
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        // An empty list has nothing to scroll, so a pull is allowed at once.
        if (list.getCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        // The list counts as at its top only when item 0 is the first visible item and its view
        // does not start above the list's top padding; before layout there is no child and the
        // pull is refused.
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    public void setTranscriptMode(int mode) {
        getRefreshableView().setTranscriptMode(mode);
    }

    /**
     * The inner list whose setEmptyViewInternal passes straight to ListView.setEmptyView.
     */
    private static class InternalListView extends ListView implements EmptyViewMethodAccessor {
        InternalListView(Context context) {
            super(context);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
