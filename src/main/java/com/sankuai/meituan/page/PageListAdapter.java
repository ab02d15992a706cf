/*
 * Base list adapter that holds a copy of the page items and reports their number as its row count;
 * subclasses supply the row views.
 */
package com.sankuai.meituan.page;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PageListAdapter<T> extends BaseAdapter {
    protected List<T> items;

    public void setItems(List<T> data) {
        if (data == null) {
            items = null;
        } else {
            // Copies the list so later changes to the caller's list do not alter the rows; null
            // clears the items and getCount becomes 0.
            items = new ArrayList<>(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

}
