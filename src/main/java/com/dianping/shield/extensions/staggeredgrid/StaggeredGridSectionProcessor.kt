/*
 * Copies layout settings from a StaggeredGridSectionItem onto a StaggeredGridSection. When the
 * item has row configs, it then sizes the item's row list to match and installs a lazy callback
 * that builds each row on request. That callback reports every row as a staggered-grid row with
 * span 1 that never spans the full width. Each row item it returns is configured from the row
 * config at the same index.
 */
package com.dianping.shield.extensions.staggeredgrid

import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.itemcallbacks.lazy.LazyItemCallbacks
import com.dianping.shield.node.processor.impl.section.SectionProcessor
import com.dianping.shield.node.useritem.LayoutType
import com.dianping.shield.node.useritem.RowItem
import com.dianping.shield.node.useritem.SectionItem

class StaggeredGridSectionProcessor : SectionProcessor() {

    override fun handleSectionItem(sectionItem: SectionItem, shieldSection: ShieldSection): Boolean {
        // Both the item and the section must be the staggered types; if either is not, nothing
        // changes.
        if (sectionItem is StaggeredGridSectionItem && shieldSection is StaggeredGridSection) {
            shieldSection.apply {
                columnCount = sectionItem.columnCount
                lineSpacing = sectionItem.lineSpacing

                leftPadding = sectionItem.leftPadding
                rightPadding = sectionItem.rightPadding

                topPadding = sectionItem.topPadding
                dividerShowType = sectionItem.dividerShowType

                bottomPadding = sectionItem.bottomPadding
            }

            // With no row configs, the row count, the row list and the callback are left as they
            // were.
            if (sectionItem.rowConfigs.size > 0) {
                sectionItem.apply {
                    rowCount = rowConfigs.size
                    // Pad the row item list with empty slots up to the row count
                    if (rowItems == null) {
                        rowItems = ArrayList(Array<StaggeredGridRowItem?>(rowCount) { null }.asList())
                    } else if (rowCount - (rowItems?.size ?: 0) > 0) {
                        // For example, 5 row configs and 3 existing row items add 2 nulls to make
                        // 5; a list that is already longer is never shortened.
                        rowItems?.addAll(Array<StaggeredGridRowItem?>(rowCount - (rowItems?.size
                                ?: 0)) { null
                        }.asList())
                    }
                    hasCustomRows = true
                    lazyCallback = object : LazyItemCallbacks {
                        override fun getLayoutType(sectionIndex: Int, rowIndex: Int): LayoutType {
                            return LayoutType.STAGGERED_GRID
                        }

                        override fun isFullSpan(sectionIndex: Int, rowIndex: Int): Boolean {
                            return false
                        }

                        override fun getSpan(sectionIndex: Int, rowIndex: Int): Int {
                            return 1
                        }

                        override fun createRowItem(sectionIndex: Int, rowIndex: Int): RowItem {
                            // Indexes rowConfigs directly, so rowIndex must be below the config
                            // count. Style and attributes are replaced only when the config
                            // supplies non-null values.
                            val rowItem = this@apply.getRowItem(rowIndex).apply {
                                viewType = -3
                                applyConfig(rowConfigs[rowIndex])
                                rowConfigs[rowIndex].style?.apply {
                                    style = this
                                }
                                rowConfigs[rowIndex].attributes?.apply {
                                    attributes = this
                                }
                            }
                            return rowItem
                        }

                    }
                }
            }
        }
        // Returns false even after the section and item have been configured.
        return false
    }
}
