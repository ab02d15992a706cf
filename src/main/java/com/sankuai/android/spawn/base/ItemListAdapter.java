/*
 * Base adapter that keeps its own copy of the rows passed to setItems, or null, and tells
 * observers to redraw after every replacement.
 */
package com.sankuai.android.spawn.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * item列表的ADAPTER,绑定好数据源.
 *
 * @param <T>
 *            数据源类型
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected List<T> items;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setItems(List<T> data) {
        if (data == null) {
            this.items = null;
        } else {
            // Copying means later changes to the caller's list leave these rows alone until
            // setItems is called again.
            this.items = new ArrayList<T>(data);
        }
        notifyDataSetChanged();
    }
}
