package com.dianping.shield.component.extensions.common

import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.impl.row.RowProcessor
import com.dianping.shield.node.useritem.RowItem

/**
 * The step that gives a container row what its item draws behind and over it: the background and
 * mask views and the background colour.
 */
class ContainerRowBgMaskProcessor : RowProcessor() {
    override fun handleRowItem(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        if (rowItem is CommonContainerRowItem && shieldRow is CommonContainerRow) {
            shieldRow.backgroundViewItem = rowItem.backgroundViewItem
            shieldRow.maskViewItem = rowItem.maskViewItem
            shieldRow.background = rowItem.background
        }
        return false
    }
}
