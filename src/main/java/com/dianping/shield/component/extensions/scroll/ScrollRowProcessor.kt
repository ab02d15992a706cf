/*
 * Copies a ScrollRowItem's settings onto its ScrollShieldRow and prepares the row for binding.
 * Dimension fields go through DimenHelper.dp2px, so the row stores pixels where the item stored
 * dp. Other fields, including listeners, header and footer items and the index list, are copied as
 * they are. The processor also attaches a new ScrollRowHelper and an ExtensionConfig wrapping the
 * row. bindViewHolder later recovers the row from that config.
 */
package com.dianping.shield.component.extensions.scroll

import com.dianping.agentsdk.framework.DimenHelper
import com.dianping.shield.component.extensions.common.ExtensionConfig
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.impl.row.RowProcessor
import com.dianping.shield.node.useritem.RowItem

class ScrollRowProcessor : RowProcessor() {

    override fun handleRowItem(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        // Any other pairing of item and row types is left unchanged.
        if (rowItem is ScrollRowItem && shieldRow is ScrollShieldRow) {

            shieldRow?.apply {
                scrollStyle = rowItem.scrollStyle
                itemPaddingTop = DimenHelper.dp2px(context(), rowItem.itemPaddingTop)
                itemPaddingBottom = DimenHelper.dp2px(context(), rowItem.itemPaddingBottom)
                // The item's itemPaddingRight becomes the row's paddingRight.
                paddingRight = DimenHelper.dp2px(context(), rowItem.itemPaddingRight)
                paddingLeft = DimenHelper.dp2px(context(), rowItem.paddingLeft)
                // These four values are converted like dimensions and later handed to
                // setExtraMargin.
                rowIndex = DimenHelper.dp2px(context(), rowItem.rowIndex)
                columnIndex = DimenHelper.dp2px(context(), rowItem.columnIndex)
                itemIndex = DimenHelper.dp2px(context(), rowItem.itemIndex)
                sectionIndex = DimenHelper.dp2px(context(), rowItem.sectionIndex)
                gapHorizontal = DimenHelper.dp2px(context(), rowItem.gapHorizontal)
                gapVertical = DimenHelper.dp2px(context(), rowItem.gapVertical)
                scrollEnable = rowItem.scrollEnable
                headerItem = rowItem.headerItem
                footerItem = rowItem.footerItem
                // The Int distance is widened to Float to match the other dp2px calls.
                attachTriggerDistance = DimenHelper.dp2px(context(), rowItem.attachTriggerDistance.toFloat())
                attachedStatusListener = rowItem.attachedStatusListener
                footerActionListener = rowItem.footerActionListener
                background = rowItem.background
                backgroundStyle = rowItem.footerStyle
                decoration = rowItem.headerStyle
                selectedIndex = rowItem.selectedIndex
                loopEnabled = rowItem.loopEnabled
                snapEnabled = rowItem.snapEnabled
                reverseOrder = rowItem.reverseOrder
                galleryGap = DimenHelper.dp2px(context(), rowItem.galleryGap)
                layoutColumns = rowItem.layoutColumns
                layoutRows = rowItem.layoutRows
                autoPlayInterval = rowItem.autoPlayInterval
                pageSelectedListener = rowItem.pageSelectedListener
                autoHeight = rowItem.autoHeight
                // This shares one list between item and row, so resetting either one empties the
                // other's list as well.
                autoHeightIndexes = rowItem.autoHeightIndexes
                // Each time the row is processed, it gets a new helper instance as its item
                // callbacks.
                itemCallbacks = ScrollRowHelper()
                // The config wraps this row, and bindViewHolder reads it back through
                // config.cellNode.
                config = ExtensionConfig(shieldRow)
            }

        }
        // Returns false whether or not the row was filled.
        return false
    }

}
