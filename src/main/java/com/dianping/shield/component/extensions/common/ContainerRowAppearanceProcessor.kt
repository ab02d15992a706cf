package com.dianping.shield.component.extensions.common

import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.impl.row.RowProcessor
import com.dianping.shield.node.useritem.RowItem

/**
 * The step that readies a container row to be painted: plain painting data made with no context
 * is made again with the page's (the row's painter shows nothing without one).
 */
class ContainerRowAppearanceProcessor : RowProcessor() {
    override fun handleRowItem(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        if (shieldRow is CommonContainerRow) {
            val data = shieldRow.dNodeData
            if (data != null && data.javaClass == CommonContainerNodeData::class.java
                    && (data as CommonContainerNodeData).context == null) {
                shieldRow.dNodeData = CommonContainerNodeData(shieldRow, context)
            }
        }
        return false
    }
}
