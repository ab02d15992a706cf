package com.dianping.shield.component.extensions.common

import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.impl.row.RowProcessor
import com.dianping.shield.node.useritem.RowItem

/**
 * The step that gives an extension row its header: the item's secondary view, in the row's
 * config; the row takes its item.
 */
class HeaderRowProcessor : RowProcessor() {
    override fun handleRowItem(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        shieldRow.rowItem = rowItem
        if (rowItem is ExtensionItem && shieldRow is ExtensionCell) {
            shieldRow.config?.headerItem = rowItem.secondaryItem
        }
        return false
    }
}
