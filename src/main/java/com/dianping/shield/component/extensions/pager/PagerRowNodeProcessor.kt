/*
 * Copies a PagerRowItem's settings onto the matching PagerRow during row processing. Float
 * dimensions, including the inherited extra margins, are converted with ViewUtils.dip2px and the
 * processor's context. It also attaches a new RecyclerPagerPaintingCallback and wraps the row in
 * CommonContainerNodeData, which is the data that callback receives on bind. If either argument is
 * not of the pager type, nothing is changed.
 */
package com.dianping.shield.component.extensions.pager

import com.dianping.agentsdk.framework.ViewUtils
import com.dianping.shield.component.extensions.common.CommonContainerNodeData
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.impl.row.RowNodeProcessor
import com.dianping.shield.node.useritem.RowItem

class PagerRowNodeProcessor : RowNodeProcessor() {
    override fun handleRowItem(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        // Both checks are needed: a plain RowItem, or a row from another extension, is skipped
        // because the fields written below exist only on the pager types.
        if(rowItem is PagerRowItem && shieldRow is PagerRow) {
            shieldRow.pageIndex = rowItem.pageIndex
            shieldRow.marginTop = ViewUtils.dip2px(context, rowItem.marginTop)
            shieldRow.marginBottom = ViewUtils.dip2px(context, rowItem.marginBottom)
            shieldRow.marginLeft = ViewUtils.dip2px(context, rowItem.marginLeft)
            shieldRow.marginRight = ViewUtils.dip2px(context, rowItem.marginRight)
            // Extra margins come from the base scrollable row item and are converted here too; the
            // painting callback passes them to setExtraMargin.
            shieldRow.extraMarginTop = ViewUtils.dip2px(context, rowItem.extraMarginTop)
            shieldRow.extraMarginBottom = ViewUtils.dip2px(context, rowItem.extraMarginBottom)
            shieldRow.extraMarginLeft = ViewUtils.dip2px(context, rowItem.extraMarginLeft)
            shieldRow.extraMarginRight = ViewUtils.dip2px(context, rowItem.extraMarginRight)
            shieldRow.xGap = ViewUtils.dip2px(context, rowItem.xGap)
            shieldRow.yGap = ViewUtils.dip2px(context, rowItem.yGap)
            shieldRow.isLoop = rowItem.isLoop
            shieldRow.isVertical = rowItem.isVertical
            shieldRow.rowCount = rowItem.rowCount
            shieldRow.colCount = rowItem.colCount
            shieldRow.normalAttachViewItem = rowItem.normalAttachViewItem
            shieldRow.triggeredAttachView = rowItem.triggeredAttachView
            shieldRow.triggerDistance = rowItem.triggerDistance
            shieldRow.isGallery = rowItem.isGallery
            shieldRow.galleryGap = ViewUtils.dip2px(context, rowItem.galleryGap)
            shieldRow.onPageSelectedListener = rowItem.onPageSelectedListener
            shieldRow.onBouncyBackListener = rowItem.onBouncyBackListener
            shieldRow.onTriggerStatusChangeListener = rowItem.onTriggerStatusChangeListener
            shieldRow.autoLoopInterval = rowItem.autoLoopInterval
            shieldRow.scrollEnabled = rowItem.scrollEnabled
            shieldRow.currentPageNo = rowItem.currentPageNo
            // viewItems and heightList are shared with the item, not copied.
            shieldRow.viewItems = rowItem.viewItems
            shieldRow.autoHeight = rowItem.autoHeight
            shieldRow.heightList = rowItem.heightList
            shieldRow.scrollEventDispatcherProvider = rowItem.scrollEventDispatcherProvider
            // Each processed row gets a new callback, which creates the ScrollView and binds this
            // row's settings to it.
            shieldRow.rowPaintingCallback = RecyclerPagerPaintingCallback()

            // The painting callback casts its data to CommonContainerNodeData and reads shieldRow
            // from it, so this wrapper must hold the PagerRow.
            shieldRow.dNodeData = CommonContainerNodeData(shieldRow)
        }

        // Returns false in every case, whether or not the row was filled.
        return false
    }
}
