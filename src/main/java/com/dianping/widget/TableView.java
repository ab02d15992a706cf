/*
 * A vertical LinearLayout that builds one row per adapter item, all at once, with no recycling or
 * scrolling, and rebuilds every row whenever the adapter reports a change. Every child goes
 * through addView, whether it comes from the adapter or is added directly. addView gives it a
 * click handler that reports the row's current index and, where the adapter covers that index, its
 * item id.
 */
package com.dianping.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical table of rows that does not scroll by itself (for settings and menus inside a
 * scroll view). Rows come from an adapter, all at once, or are added as child views; tapping a
 * row calls the OnItemClickListener with its position.
 */
public class TableView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(TableView tableView, View view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    /**
     * Both notifications rebuild all rows, since rows are never updated one by one.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild this
        // table.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRows();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // Rows added before a listener existed got no click handler; this pass gives them one.
        for (int i = 0; i < getChildCount(); i++) {
            bindClick(getChildAt(i));
        }
    }

    private void fillRows() {
        // Each call discards all rows and asks the adapter for fresh views, passing null as
        // convertView. A null row is skipped.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, this);
            if (row != null) {
                addView(row);
            }
        }
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        bindClick(child);
    }

    private void bindClick(final View row) {
        if (onItemClickListener == null || row == null) {
            return;
        }
        // Rows whose adapter position is disabled get no handler. The position is the row's place
        // among the children at bind time.
        if (adapter != null) {
            int position = indexOfChild(row);
            if (position >= 0 && position < adapter.getCount() && !adapter.isEnabled(position)) {
                return;
            }
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time, so it reflects the row's place then. The id
                // falls back to that index with no adapter or outside its range; e.g. a third
                // extra child under a two-item adapter reports position 2 and id 2.
                int position = indexOfChild(v);
                long id = adapter != null && position >= 0 && position < adapter.getCount()
                        ? adapter.getItemId(position) : position;
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(TableView.this, v, position, id);
                }
            }
        });
    }
}
