/*
 * A RecyclerView adapter that forwards each callback to an IMListViewAdapter, guarding against a
 * null delegate so that it still answers after onDestroy. An observer registered on the adapter
 * itself marks the data as changed on any notify call. getItemCount then has the delegate refresh
 * its data before it returns the count. Attaching to a RecyclerView refreshes the delegate once
 * and clears the flag.
 */
package com.meituan.android.mrn.component.list;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.paladin.Paladin;

public class MListViewBaseAdapter<T extends MListBaseViewHolder> extends RecyclerView.Adapter<T> {
    static {
        Paladin.record("4bf65aafc7bee2b9588b7fe12d6d3d1d");
    }

    private ThemedReactContext mContext;
    private IMListViewAdapter mAdapter;
    /**
     * Only onAttachedToRecyclerView clears this flag, and getItemCount does not, so after a change
     * every count call refreshes the delegate.
     */
    private boolean mDataChanged = false;

    public MListViewBaseAdapter(ThemedReactContext ctx, IMListViewAdapter adapter) {
        mContext = ctx;
        mAdapter = adapter;
        // Registered on this adapter, so every notify call made on it sets mDataChanged.
        this.registerAdapterDataObserver(new MListDataObserver());
    }

    public void onDestroy() {
        // From here on, the fallbacks apply: the count is 0, the id and view type equal the
        // position, and onCreateViewHolder returns null.
        mContext = null;
        mAdapter = null;
    }

    @Override
    public int getItemCount() {
        if (mDataChanged) {
            refreshData();
        }
        return mAdapter != null ? mAdapter.getItemCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        return mAdapter != null ? mAdapter.getItemId(position) : position;
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter != null ? mAdapter.getItemViewType(position) : position;
    }

    @Override
    public void onViewRecycled(T holder) {
        if (mAdapter != null) {
            mAdapter.onViewRecycled(holder);
        }
        // The delegate sees the holder before the base class handles it.
        super.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(T holder) {
        return mAdapter != null ? mAdapter.onFailedToRecycleView(holder) : super.onFailedToRecycleView(holder);
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unchecked cast; the delegate must return holders of type T.
        return mAdapter != null ? (T) mAdapter.onCreateViewHolder(parent, viewType) : null;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        if (mAdapter != null) {
            mAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        //这里当recycleview将要开始展示的时候 去手动更新一次数据
        if (mAdapter != null) {
            // Loads data just before the list is first shown, so the count read next is current.
            mAdapter.refreshData();
            mDataChanged = false;
        }
    }

    protected void refreshData() {
        if (mAdapter != null) {
            mAdapter.refreshData();
        }
    }

    /**
     * Each change callback does the same thing, setting the flag, whatever the range.
     */
    class MListDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            mDataChanged = true;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mDataChanged = true;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mDataChanged = true;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mDataChanged = true;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mDataChanged = true;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mDataChanged = true;
        }
    }
}
