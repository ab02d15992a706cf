/*
 * Wraps an AdapterDelegate as a RecyclerView adapter. Holder creation, binding and the item count
 * all go to the delegate. With no delegate set, the list is empty, creation returns null and
 * binding does nothing.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.meituan.android.paladin.b;

public class GridAdapter extends RecyclerView.Adapter {
    private int columnCount = 1;
    private int rowCount = 1;

    private AdapterDelegate delegate;

    static {
        b.a("");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDelegateViewHolder((AdapterDelegate.ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDelegateViewHolder(parent, viewType);
    }

    public AdapterDelegate.ViewHolder createDelegateViewHolder(ViewGroup parent, int viewType) {
        return delegate != null ? delegate.createViewHolder(parent, viewType) : null;
    }

    public void bindDelegateViewHolder(AdapterDelegate.ViewHolder holder, int position) {
        if (delegate != null) {
            delegate.bindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so onCreateViewHolder receives the position as
        // viewType. A holder is therefore only reused for the same position, and the delegate can
        // build a distinct holder per item.
        return position;
    }

    @Override
    public int getItemCount() {
        return delegate == null ? 0 : delegate.getItemCount();
    }

    public GridAdapter setDelegate(AdapterDelegate delegate) {
        this.delegate = delegate;
        return this;
    }
}
