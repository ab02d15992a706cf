/*
 * Copies a GridSectionRowItem's settings onto its GridSectionInfo2 node. The column count is
 * stored as is, while the header height, insets and spacings go through DimenHelper.toPx with the
 * processor's context before they land in the node's section and index fields.
 */
package com.dianping.shield.component.extensions.gridsection

import com.dianping.agentsdk.framework.DimenHelper
import com.dianping.shield.component.extensions.common.ExtensionCell
import com.dianping.shield.component.extensions.common.ExtensionConfig
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.impl.row.RowItemProcessor
import com.dianping.shield.node.useritem.RowItem

class GridSectionRowProcessor : RowItemProcessor() {

    override fun handleRowItem(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        if (rowItem  is GridSectionRowItem && shieldRow is GridSectionInfo2) {
            shieldRow.sectionWidth = rowItem.columnCount
            shieldRow.sectionHeight = DimenHelper.toPx(context, rowItem.headerHeight)
            shieldRow.spanIndex = DimenHelper.toPx(context, rowItem.leadingInset)
            shieldRow.columnIndex = DimenHelper.toPx(context, rowItem.trailingInset)
            shieldRow.sectionLeft = DimenHelper.toPx(context, rowItem.leftSpacing)
            shieldRow.sectionTop = DimenHelper.toPx(context, rowItem.rightSpacing)
            shieldRow.setCellItems(rowItem.cellItems)
            // A new ExtensionConfig wraps the node on every call. Its title comes from groupTag,
            // which the grid processor sets to the section title.
            shieldRow.config = ExtensionConfig(shieldRow as ExtensionCell)
            shieldRow.config?.title = rowItem.groupTag
            // Existing callbacks are kept when a row is handled again.
            if (shieldRow.itemCallbacks == null) {
                shieldRow.itemCallbacks = RowItemCallbacks()
            }
        }
        return false
    }

}
