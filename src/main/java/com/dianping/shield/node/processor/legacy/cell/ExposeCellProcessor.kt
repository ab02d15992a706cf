/*
 * Adds exposure tracking for legacy providers that implement ExposeInterface. Process copies the
 * provider's scope, durations and max count into a new ExposeInfo and appends it to the cell
 * item's list. That entry's ExposeCallback forwards the exposed row back to the provider.
 */
package com.dianping.shield.node.processor.legacy.cell

import com.dianping.agentsdk.framework.SectionProvider
import com.dianping.shield.entity.ViewExtraInfo
import com.dianping.shield.feature.ExposeInterface
import com.dianping.shield.node.cellnode.CellNodeInfo
import com.dianping.shield.node.itemcallbacks.ItemExposedCallback
import com.dianping.shield.node.useritem.ExposeInfo
import com.dianping.shield.node.useritem.SectionCellItem

class ExposeCellProcessor : LegacyCellProcessor() {
    override fun process(sci: SectionProvider, sectionCellItem: SectionCellItem): Boolean {
        if (sci is ExposeInterface) {
            // The list is created only when absent, so earlier entries are kept; each call appends
            // one more ExposeInfo, and processing the same item twice gives two entries.
            if (sectionCellItem.exposeInfoList == null) {
                sectionCellItem.exposeInfoList = ArrayList()
            }
            sectionCellItem.exposeInfoList?.add(ExposeInfo().apply {
                this.exposeScope = sci.exposeScope
                this.exposeDuration = sci.exposeDuration()
                this.stayDuration = sci.stayDuration()
                this.maxExposeCount = sci.maxExposeCount()
                this.exposeCallback = ExposeCallback(sci)
            })
        }
        return false
    }

    /**
     * Only the row index reaches the provider; position, cell node and extra info are dropped.
     */
    class ExposeCallback(private val sci: SectionProvider) : ItemExposedCallback {
        override fun onItemExposed(position: Any?, row: Int, cellNode: CellNodeInfo?, info: ViewExtraInfo?) {
            (sci as ExposeInterface).onExposed(row)
        }
    }

}
