package com.dianping.shield.component.extensions.common

import com.dianping.shield.node.adapter.CellAdapter
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.itemcallbacks.ItemViewCallback
import com.dianping.shield.node.processor.impl.row.RowProcessor
import com.dianping.shield.node.useritem.RowItem
import com.dianping.shield.node.useritem.ViewItem

/**
 * The step that makes an extension row's own view: its primary item, bound with the row's config
 * and painted by the row's item callbacks (so its attach events reach the row's node), kept
 * across updates.
 */
open class ExtensionCellProcessor : RowProcessor() {
    override fun handleRowItem(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        if (rowItem is ExtensionItem && shieldRow is ExtensionCell) {
            val primary = rowItem.primaryItem ?: ViewItem().also { rowItem.primaryItem = it }
            primary.viewType = rowItem.itemTag ?: rowItem.javaClass.name
            primary.data = shieldRow.config
            @Suppress("UNCHECKED_CAST")
            primary.paintingCallback = shieldRow.itemCallbacks as? ItemViewCallback<CellAdapter>
        }
        return false
    }
}
