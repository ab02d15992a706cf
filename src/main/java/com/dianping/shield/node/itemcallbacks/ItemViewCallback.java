package com.dianping.shield.node.itemcallbacks;

import android.content.Context;
import android.view.ViewGroup;

import com.dianping.shield.node.cellnode.CellNode;

/**
 * What makes and binds the views of a node's items, with holders of type T: a holder for a view
 * type, then the holder bound with the item's data and the node it shows.
 */
public interface ItemViewCallback<T> {
    T createViewHolder(Context context, ViewGroup parent, String viewType);

    void bindViewHolder(T viewHolder, Object data, CellNode cellNode);
}
