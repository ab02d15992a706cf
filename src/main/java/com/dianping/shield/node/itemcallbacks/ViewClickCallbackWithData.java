package com.dianping.shield.node.itemcallbacks;

import android.view.View;

import com.dianping.shield.entity.IndexPath;
import com.dianping.shield.node.cellnode.CellNode;
import com.dianping.shield.node.cellnode.NodePath;

/**
 * Told when a view item is tapped: the view, the data it shows and where it stands. A tap told
 * with the node the view lies in is told with that node's path.
 */
public interface ViewClickCallbackWithData {
    void onViewClicked(View view, Object data, NodePath nodePath);

    default void onViewClicked(View view, Object data, CellNode cellNode) {
        NodePath path = null;
        if (cellNode != null) {
            IndexPath indexPath = cellNode.getIndexPath();
            path = new NodePath();
            path.section = indexPath.section;
            path.row = indexPath.row;
        }
        onViewClicked(view, data, path);
    }
}
