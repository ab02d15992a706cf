/*
 * A list data source of CellNode items that also registers listeners for its update events.
 */
package com.dianping.shield.node.adapter;

import com.dianping.shield.node.adapter.status.ListDataSource;
import com.dianping.shield.node.cellnode.CellNode;

public interface NodeDataSource extends ListDataSource<CellNode> {

    void addUpdateListener(AdapterUpdateListener listener);
}
