/*
 * Builds the single cell of a loading section from a LoadingItem. It wraps the item's model in a
 * RowItem that cannot be clicked or highlighted, stores that row on the item, and has the registry
 * create the cell. It then fills in the cell's section, type and text and records the cell in
 * cellManager under the row.
 */
package com.dianping.shield.extensions.loading

import com.dianping.shield.entity.CellType
import com.dianping.shield.extensions.ExtensionRegistry
import com.dianping.shield.node.cellnode.Cell
import com.dianping.shield.node.cellnode.CellNode
import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.processor.impl.section.SectionProcessor
import com.dianping.shield.node.useritem.RowItem
import com.dianping.shield.node.useritem.SectionItem
import com.dianping.shield.utils.RangeRemoveableArrayList

class LoadingSectionProcessor : SectionProcessor() {
    override fun handleSectionItem(sectionItem: SectionItem, shieldSection: ShieldSection): Boolean {
        if(sectionItem is LoadingItem) {
            // Only a LoadingItem with a non-null loadingModel is handled; in any other case the
            // section is left as it was.
            sectionItem.loadingModel?.let { loadingModel ->
                val rowItem = RowItem().apply {
                    clickable = false
                    highlightable = false
                    setModel(loadingModel)
                }
                sectionItem.apply {
                    setRowItem(rowItem)
                }

                val loadingCell = ExtensionRegistry.createCell(rowItem)
                loadingCell.section = shieldSection
                loadingCell.cellType = CellType.LOADING
                loadingCell.text = sectionItem.loadingText
                // Makes one null slot for each node counted for the row; for example, a count of 2
                // gives [null, null].
                loadingCell.nodes = ArrayList(Array<CellNode?>(ExtensionRegistry.countCellNodes(rowItem)){ null }.asList())

                cellManager.put(rowItem, loadingCell)

                // Replaces the section's cell list rather than appending, so the loading cell
                // becomes its only cell.
                shieldSection.cells = RangeRemoveableArrayList<Cell>().also {
                    it.add(loadingCell)
                }
            }

        }
        // Returns false whether or not a cell was built.
        return false
    }
}
