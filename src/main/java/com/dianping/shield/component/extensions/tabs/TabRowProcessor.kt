/*
 * Turns a TabRowItem into the TabShieldRow that the adapter renders. handleRowItem copies indexes,
 * listeners, titles and payload, and converts dp values to pixels with the processor's context. It
 * gathers the per-tab cell items, then attaches a TabViewBinder as the view callbacks and an
 * ExtensionConfig wrapping the row. The binder later unpacks that config. Any other pairing of
 * item and row types is left untouched.
 */
package com.dianping.shield.component.extensions.tabs

import com.dianping.agentsdk.framework.DimenHelper
import com.dianping.picassomodule.widget.tab.SlideBarStyle
import com.dianping.shield.component.extensions.common.ExtensionConfig
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.impl.row.RowProcessor
import com.dianping.shield.node.useritem.ModifyContract
import com.dianping.shield.node.useritem.RowItem

class TabRowProcessor : RowProcessor() {
    /**
     * Returns false in every case, whether or not the pair matched.
     */
    override fun handleRowItem(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        if (rowItem is TabRowItem && shieldRow is TabShieldRow) {
            val tabRow = shieldRow
            val tabItem = rowItem
            tabRow.selectedIndex = tabItem.selectedIndex
            tabRow.clickedIndex = tabItem.clickedIndex
            // A new SlideBarStyle is filled, so the item's dp values stay as they are; a width or
            // height of -1 is not copied, e.g. height 3 becomes dip2px(3) while -1 leaves the new
            // object's value.
            if (tabItem.slideBarStyle != null) {
                tabRow.slideBarStyle = SlideBarStyle().apply {
                    val style = tabItem.slideBarStyle

                    if(style != null) {
                        if (style.slideBarHeight != -1) this.slideBarHeight = DimenHelper.dip2px(context, style.slideBarHeight)
                        if (style.slideBarWidth != -1) this.slideBarWidth = DimenHelper.dip2px(context, style.slideBarWidth)
                        this.slideBarColor = style.slideBarColor
                        this.isSlideBarRounded = style.isSlideBarRounded
                        this.slideBarGradient = style.slideBarGradient
                        this.slideBarWrapTitle = style.slideBarWrapTitle
                    }

                }
            }
            // The ModifyContract is stored as the row's ViewItem; the binder paints it through its
            // own paintingCallback.
            tabRow.slideBarItem = tabItem.slideBarItem
            tabRow.paddingBottom = DimenHelper.dip2px(context, tabItem.paddingBottom)
            tabRow.paddingLeft = DimenHelper.dip2px(context, tabItem.paddingLeft)
            tabRow.paddingRight = DimenHelper.dip2px(context, tabItem.paddingRight)
            tabRow.paddingTop = DimenHelper.dip2px(context, tabItem.paddingTop)
            // rowIndex, columnIndex, itemIndex and sectionIndex also go through dip2px; the binder
            // passes them to setExtraMargin as sizes.
            tabRow.rowIndex = DimenHelper.dip2px(context, tabItem.rowIndex)
            tabRow.columnIndex = DimenHelper.dip2px(context, tabItem.columnIndex)
            tabRow.itemIndex = DimenHelper.dip2px(context, tabItem.itemIndex)
            tabRow.sectionIndex = DimenHelper.dip2px(context, tabItem.sectionIndex)
            tabRow.backgroundStyle = tabItem.footerStyle
            tabRow.decoration = tabItem.headerStyle
            tabRow.tabHeight = DimenHelper.dip2px(context, tabItem.tabHeight)
            tabRow.layoutListener = tabItem.layoutListener
            tabRow.updateSelectedListener = tabItem.updateSelectedListener
            tabRow.shieldRowTag = rowItem.rowTag

            tabRow.titleInfo = tabItem.titleInfo
            tabRow.clickListener = tabItem.clickListener
            tabRow.data = tabItem.data
            // The item's sectionIndex2 lands in the row's sectionIndex3, converted to pixels.
            tabRow.sectionIndex3 = DimenHelper.dip2px(context, tabItem.sectionIndex2)

            tabRow.displayIndexList = tabItem.displayIndexList
            // The same list is handed to titleInfo as well; nothing is set when titleInfo is null.
            tabRow.titleInfo?.displayIndexList = tabItem.displayIndexList

            // With multiple cells, items 0 to cellCount-1 are fetched from the cell provider and
            // copied into a new ArrayList; otherwise the item's own cellItems list is passed as it
            // is. TabClickListener indexes this list by tab position.
            if (rowItem.useMultiCells) {
                val cellItems = mutableListOf<ModifyContract>()
                val countOfCell = rowItem.cellCount
                for (i in 0 until countOfCell) {
                    val item = rowItem.cellProvider.getCellItem(i)
                    cellItems.add(item)
                }
                tabRow.setCellItems(ArrayList(cellItems))
            } else {
                tabRow.setCellItems(rowItem.cellItems)
            }
            // A new binder and a new config are made on each call; the config carries this row to
            // bindViewHolder as extraData.
            tabRow.itemCallbacks = TabViewBinder()
            val config = ExtensionConfig(shieldRow)
            tabRow.config = config
        }

        return false
    }
}
