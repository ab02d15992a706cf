package com.dianping.picassomodule.widget.tab;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a tab bar its tabs: one view per item of its data, and marks the selected one.
 */
public abstract class BaseTabAdapter<T> {
    protected List<T> data;

    public BaseTabAdapter(List<T> data) {
        setData(data);
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(int position);

    /** Marks the selected tab; an adapter that needs no reason takes the index alone. */
    public void setSelectedIndex(int index, TabSelectReason tabSelectReason) {
        setSelectedIndex(index);
    }

    public void setSelectedIndex(int index) {
    }
}
