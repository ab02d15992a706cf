package com.sankuai.meituan.page;

import android.support.v7.widget.RecyclerView;

import com.handmark.pulltorefresh.library.view.RecyclerViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The RecyclerView twin of PageListAdapter: holds its own copy of the items. Null clears them,
 * and getItemCount then returns 0.
 */
public abstract class BaseDataRecyclerViewAdapter<T> extends RecyclerViewCompat.Adapter2<RecyclerView.ViewHolder> {
    protected List<T> items;

    public void setItems(List<T> data) {
        if (data == null) {
            items = null;
        } else {
            items = new ArrayList<>(data);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
