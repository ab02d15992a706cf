package com.dianping.shield.node.itemcallbacks;

import android.view.View;

import com.dianping.shield.node.cellnode.CellNode;

/**
 * Told when a view of a row is clicked, with the data the view shows and the cell node it lies in.
 */
public interface ItemEventCallbacks {
    void onViewClicked(View view, Object data, CellNode cellNode);
}
