package com.dianping.communication.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for its next page when it is scrolled to its last row: the listener is told
 * (with whether all pages are in) once per page, until finishLoad says the page arrived.
 */
public class SimpleListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad(boolean isAll);
    }

    private OnLoadListener onLoadListener;
    private boolean loading;
    private boolean isAll;

    public SimpleListView(Context context) {
        this(context, null);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    /** The page asked for is in; isAll tells whether it was the last. */
    public void finishLoad(boolean isAll) {
        this.isAll = isAll;
        this.loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading && onLoadListener != null) {
            loading = true;
            onLoadListener.onLoad(isAll);
        }
    }
}
