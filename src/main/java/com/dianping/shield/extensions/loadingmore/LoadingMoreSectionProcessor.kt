/*
 * Builds the single cell of a loading-more section from a LoadingMoreItem. It wraps the item's
 * model in a RowItem that cannot be clicked or highlighted, stores that row on the item, and has
 * the registry create the cell. It then sets the cell's type to LOADING_MORE, copies in the item's
 * text and records the cell in cellManager under the row.
 */
package com.dianping.shield.extensions.loadingmore

import com.dianping.shield.entity.CellType
import com.dianping.shield.extensions.ExtensionRegistry
import com.dianping.shield.node.cellnode.Cell
import com.dianping.shield.node.cellnode.CellNode
import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.processor.impl.section.SectionProcessor
import com.dianping.shield.node.useritem.RowItem
import com.dianping.shield.node.useritem.SectionItem
import com.dianping.shield.utils.RangeRemoveableArrayList

class LoadingMoreSectionProcessor : SectionProcessor() {

    override fun handleSectionItem(sectionItem: SectionItem, shieldSection: ShieldSection): Boolean {
        if (sectionItem is LoadingMoreItem) {
            // Only a LoadingMoreItem with a non-null loadingMoreModel is handled; in any other
            // case the section is left untouched.
            sectionItem.loadingMoreModel?.let { loadingMoreModel ->
                val rowItem = RowItem().apply {
                    clickable = false
                    highlightable = false
                    setModel(loadingMoreModel)
                }
                sectionItem.apply {
                    setRowItem(rowItem)
                }

                val loadingMoreCell = ExtensionRegistry.createCell(rowItem)
                loadingMoreCell.section = shieldSection
                loadingMoreCell.cellType = CellType.LOADING_MORE
                loadingMoreCell.text = sectionItem.loadingMoreText
                // Makes one null slot for each node counted for the row; for example, a count of 3
                // gives [null, null, null].
                loadingMoreCell.nodes = ArrayList(Array<CellNode?>(ExtensionRegistry.countCellNodes(rowItem)) { null }.asList())

                cellManager.put(rowItem, loadingMoreCell)

                // Replaces the section's cell list rather than appending, so the section holds
                // only this cell.
                shieldSection.cells = RangeRemoveableArrayList<Cell>().also {
                    it.add(loadingMoreCell)
                }
            }

        }
        // Returns false whether or not a cell was built.
        return false
    }
}
