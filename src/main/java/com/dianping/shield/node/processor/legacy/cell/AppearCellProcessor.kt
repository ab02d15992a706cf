/*
 * Hooks appear and disappear events into legacy providers. When the provider implements
 * CellAppearInterface, process stores an AppearCallback on the cell item. That callback later
 * forwards each event's scope and direction to the provider.
 */
package com.dianping.shield.node.processor.legacy.cell

import com.dianping.agentsdk.framework.SectionProvider
import com.dianping.shield.entity.ExposeScope
import com.dianping.shield.entity.ScrollDirection
import com.dianping.shield.entity.ViewExtraInfo
import com.dianping.shield.feature.CellAppearInterface
import com.dianping.shield.node.cellnode.CellNodeInfo
import com.dianping.shield.node.itemcallbacks.ItemAppearCallback
import com.dianping.shield.node.useritem.SectionCellItem

class AppearCellProcessor : LegacyCellProcessor() {
    override fun process(sci: SectionProvider, sectionCellItem: SectionCellItem): Boolean {
        if (sci is CellAppearInterface) {
            sectionCellItem.__internal__appearCallback = AppearCallback(sci)
        }
        // Returns false on every path, whether or not a callback was attached.
        return false
    }

    /**
     * Holds the provider as a SectionProvider and casts it on each call. The cast holds for
     * callbacks made by process, which creates one only for CellAppearInterface providers.
     */
    class AppearCallback(private val sci: SectionProvider) : ItemAppearCallback {
        override fun onAppeared(
            scope: ExposeScope,
            direction: ScrollDirection,
            position: Any?,
            cellNode: CellNodeInfo?,
            info: ViewExtraInfo?
        ) {
            (sci as CellAppearInterface).onAppear(scope, direction)
        }

        override fun onDisappeared(
            scope: ExposeScope,
            direction: ScrollDirection,
            position: Any?,
            cellNode: CellNodeInfo?,
            info: ViewExtraInfo?
        ) {
            (sci as CellAppearInterface).onDisappear(scope, direction)
        }
    }
}
