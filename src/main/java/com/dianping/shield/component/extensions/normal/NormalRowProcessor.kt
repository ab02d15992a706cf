/*
 * Turns a NormalRowItem into its NormalShieldRow. It copies the display settings, converting the
 * arrow offset and padding with DimenHelper.toPx. It then gathers the view items. Finally it
 * attaches NormalRowCallbacks and an ExtensionConfig, both built around the same row.
 */
package com.dianping.shield.component.extensions.normal

import com.dianping.agentsdk.framework.DimenHelper
import com.dianping.shield.component.extensions.common.ExtensionConfig
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.impl.row.RowProcessor
import com.dianping.shield.node.useritem.RowItem
import com.dianping.shield.node.useritem.ViewItem

class NormalRowProcessor : RowProcessor() {

    override fun handleRowItem(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        // Any other pairing of item and row type is left untouched.
        if (rowItem is NormalRowItem && shieldRow is NormalShieldRow) {
            shieldRow.showArrow = rowItem.showArrow
            shieldRow.clipChildren = rowItem.clipChildren
            shieldRow.arrowTintColor = rowItem.arrowTintColor
            shieldRow.arrowPositionType = rowItem.arrowPositionType
            shieldRow.imageArrowResId = rowItem.imageArrowResId
            shieldRow.arrowOffset = DimenHelper.toPx(context, rowItem.arrowOffset)
            shieldRow.actionInfoList = rowItem.actionInfoList
            shieldRow.bottomPadding = DimenHelper.toPx(context, rowItem.bottomPadding)
            shieldRow.leftPadding = DimenHelper.toPx(context, rowItem.leftPadding)
            shieldRow.rightPadding = DimenHelper.toPx(context, rowItem.rightPadding)
            shieldRow.topPadding = DimenHelper.toPx(context, rowItem.topPadding)
            shieldRow.clickListener = rowItem.clickListener
            // With a data provider, items 0 through dataCount minus 1 are fetched in order. For
            // example, a count of 3 calls getItem with 0, 1 and 2, and a count of zero gives an
            // empty list.
            if (rowItem.useDataProvider) {
                val cellItems = ArrayList<ViewItem>()
                val dataCount = rowItem.dataCount
                for (i in 0 until dataCount) {
                    cellItems.add(rowItem.dataProvider.getItem(i))
                }
                shieldRow.viewItems = cellItems
            } else {
                // Otherwise the item's cellItems list is assigned directly to the row.
                shieldRow.viewItems = rowItem.cellItems
            }
            shieldRow.itemCallbacks = NormalRowCallbacks(shieldRow)
            shieldRow.config = ExtensionConfig(shieldRow)
        }
        // Returns false whether or not the row was handled.
        return false
    }
}
