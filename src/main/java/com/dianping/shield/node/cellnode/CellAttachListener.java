/*
 * Callbacks for a cell node attaching or detaching, each given the adapter and the node's
 * position.
 */
package com.dianping.shield.node.cellnode;

import com.dianping.shield.node.adapter.CellAdapter;

public interface CellAttachListener {
    void onCellAttach(CellAdapter adapter,int position, CellNode attachedNode);
    void onCellDetach(CellAdapter adapter, int position, CellNode detachedNode);
}
