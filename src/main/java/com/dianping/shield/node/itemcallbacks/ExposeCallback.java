package com.dianping.shield.node.itemcallbacks;

import com.dianping.shield.entity.ViewExtraInfo;
import com.dianping.shield.node.cellnode.NodePath;

/**
 * Told each time an element counts as exposed: its data, how many times it has been exposed so
 * far (this time included), where it stands and where it was seen.
 */
public interface ExposeCallback {
    void onExpose(Object data, int count, NodePath path, ViewExtraInfo extraInfo);
}
