package com.dianping.shield.node.itemcallbacks;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.entity.ViewExtraInfo;
import com.dianping.shield.node.cellnode.NodePath;

/**
 * Told when a cell comes into sight and goes out of it, at the expose scope reached (a pixel of it,
 * or all of it), with the scroll direction that moved it, its data and where it stands.
 */
public interface MoveStatusCallback {
    void onAppear(ExposeScope scope, ScrollDirection direction, Object data, NodePath path, ViewExtraInfo extraInfo);

    void onDisappear(ExposeScope scope, ScrollDirection direction, Object data, NodePath path, ViewExtraInfo extraInfo);
}
