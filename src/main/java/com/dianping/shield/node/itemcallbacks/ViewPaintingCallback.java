package com.dianping.shield.node.itemcallbacks;

import android.content.Context;
import android.view.ViewGroup;

import com.dianping.shield.node.cellnode.NodePath;

/**
 * Makes and binds the view of a container row (a pager's), with holders of type T: bound with the
 * row's node data and the row's path.
 */
public interface ViewPaintingCallback<T> {
    T createViewHolder(Context context, ViewGroup parent, String viewType);

    void bindViewHolder(T viewHolder, Object data, NodePath nodePath);
}
