/*
 * Runs once, when this row item class is first initialized, and pairs it with a
 * StaggeredGridCellFactory in the registry.
 */
package com.dianping.shield.extensions.staggeredgrid

import com.dianping.shield.extensions.ExtensionRegistry
import com.dianping.shield.node.useritem.RowItem

class StaggeredGridRowItem: RowItem() {
    companion object {
        init {
            ExtensionRegistry.register(StaggeredGridRowItem::class.java, StaggeredGridCellFactory())
        }
    }
}
