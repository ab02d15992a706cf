package com.dianping.shield.extensions.staggeredgrid

import com.dianping.shield.entity.IndexPath
import com.dianping.shield.node.cellnode.Cell

class StaggeredGridCell() : Cell() {
    // Prefer the first node's index path when there is one
    override val indexPath: IndexPath
        get() {
            return if (nodes != null && (nodes?.size ?: 0 > 0)) {
                // Also falls back to the base index path when the first node, or its index path,
                // is null.
                nodes?.get(0)?.indexPath ?: super.indexPath
            } else {
                super.indexPath
            }
        }
}
