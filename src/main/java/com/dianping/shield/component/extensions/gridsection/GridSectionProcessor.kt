/*
 * Turns a GridSectionItem into a lazily loaded section. handleSectionItem counts the rows, pads
 * rowItems with empty slots, hands the item's viewPool to the section node and installs a
 * GridSectionLazyCallback. That callback builds each row on demand, copying layout settings from
 * the section item and picking the row's cells out of the flat items list.
 */
package com.dianping.shield.component.extensions.gridsection

import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.itemcallbacks.lazy.LazyCallback
import com.dianping.shield.node.processor.impl.section.SectionItemProcessor
import com.dianping.shield.node.useritem.LayoutType
import com.dianping.shield.node.useritem.RowItem
import com.dianping.shield.node.useritem.SectionItem
import kotlin.math.max

class GridSectionProcessor : SectionItemProcessor() {

    class GridSectionLazyCallback(private val sectionItem: SectionItem, private val rowCount: Int) : LazyCallback {
        override fun getLayoutType(sectionIndex: Int, rowIndex: Int): LayoutType {
            return LayoutType.LINEAR_FULL_FILL
        }

        override fun createRowItem(sectionIndex: Int, rowIndex: Int): RowItem {
            sectionItem as GridSectionItem
            val row = sectionItem.getOrCreateRow(rowIndex).apply {
                headerHeight = sectionItem.headerHeight
                position = 0
                rowSpan = 1
                columnCount = sectionItem.columnCount
                leadingInset = sectionItem.leadingMargin
                trailingInset = sectionItem.trailingMargin
                rowHeight = sectionItem.rowHeight
                itemTag = "(GridSectionRowItem)"
                showTopDivider = false
                showBottomDivider = false
                groupTag = sectionItem.title
                // With horizontalSpacing 10, each row gets 5 on both sides. Row 0 then takes
                // firstRowSpacing as leftSpacing, and the last row takes lastRowSpacing as
                // rightSpacing. Because of the else-if, a single row gets only firstRowSpacing.
                rightSpacing = sectionItem.horizontalSpacing / 2
                leftSpacing = rightSpacing
                //第一行和最后一行要考虑到外边距
                if (rowIndex == 0) {
                    leftSpacing = sectionItem.firstRowSpacing
                } else if (rowIndex == rowCount - 1) {
                    rightSpacing = sectionItem.lastRowSpacing
                }
            }
            // Rows are cached and rebuilt on each call, so old cells are cleared before the slice
            // is added again.
            row.cellItems?.clear()
            // rowHeight was just reset from the section, so the maximum does not grow across
            // rebuilds.
            var maxHeight = row.rowHeight
            for (i in 0 until row.columnCount) {
                // With columnCount 3 and rowIndex 1 this visits indices 3, 4 and 5. In a short
                // last row the missing indices add no cell, but their cellHeights entries still
                // count.
                val index = sectionItem.columnCount * rowIndex + i
                sectionItem.cellHeights[index]?.let {
                    maxHeight = max(maxHeight, it)
                }
                if (index < sectionItem.items.size) {
                    row.addCell(sectionItem.items[index])
                }
            }
            row.rowHeight = maxHeight
            return row
        }

        override fun getSpan(sectionIndex: Int, rowIndex: Int): Int {
            return 1
        }

        override fun isFullSpan(sectionIndex: Int, rowIndex: Int): Boolean {
            return false
        }

    }

    override fun handleSectionItem(sectionItem: SectionItem, shieldSection: ShieldSection): Boolean {
        if (sectionItem is GridSectionItem && shieldSection is GridSectionRow) {
            // An empty grid gets no lazy loading and no callback.
            if (sectionItem.items.size > 0) {
                // Ceiling division: 5 items in 2 columns give 5 / 2 + 1 = 3 rows.
                val rowCount = if (sectionItem.items.size % sectionItem.columnCount == 0) {
                    sectionItem.items.size / sectionItem.columnCount
                } else {
                    sectionItem.items.size / sectionItem.columnCount + 1
                }
                sectionItem.lazyLoad = true
                sectionItem.lazyRowCount = rowCount
                // Slots start as null and are filled by getOrCreateRow. An existing list is only
                // extended when the item count grows, never shortened.
                if (sectionItem.rowItems == null) {
                    sectionItem.rowItems = ArrayList<RowItem?>(arrayOfNulls<GridSectionRowItem>(rowCount).asList())
                } else if (sectionItem.lazyRowCount - sectionItem.rowItems.size > 0) {
                    sectionItem.rowItems.addAll(arrayOfNulls<GridSectionRowItem>(sectionItem.lazyRowCount - sectionItem.rowItems.size).asList())
                }
                shieldSection.sectionInfo = sectionItem.viewPool
                sectionItem.lazyCallback = GridSectionLazyCallback(sectionItem, rowCount)
            }
        }
        return false
    }
}
