package com.dianping.picassomodule.widget.cssgrid;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Gives a {@link SuperGridView} its items: one view for each entry of its list, in order. */
public abstract class GridAdapter<T> {
    protected final List<T> data;

    public GridAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(int position);
}
