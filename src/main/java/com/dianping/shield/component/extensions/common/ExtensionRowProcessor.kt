package com.dianping.shield.component.extensions.common

import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.impl.row.RowProcessor
import com.dianping.shield.node.useritem.RowItem

/**
 * The step every extension row runs after its kind's own: the row takes its item and the item's cells, and the
 * row's config (made by the kind's step, or here when it made none) the page's context and the
 * item's background.
 */
open class ExtensionRowProcessor : RowProcessor() {
    override fun handleRowItem(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        shieldRow.rowItem = rowItem
        if (rowItem is ExtensionItem && shieldRow is ExtensionCell) {
            shieldRow.setCellItems(rowItem.cellItems)
            val config = shieldRow.config ?: ExtensionConfig(shieldRow).also { shieldRow.config = it }
            config.context = context
            config.background = rowItem.itemBackground
        }
        return false
    }
}
