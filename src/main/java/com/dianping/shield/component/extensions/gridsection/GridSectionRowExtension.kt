/*
 * Sets up the row level of grid rows: each GridSectionRowItem becomes a GridSectionInfo2 node,
 * handled by GridSectionRowProcessor, ExtensionRowProcessor and ExtensionCellProcessor in that
 * order.
 */
package com.dianping.shield.component.extensions.gridsection

import com.dianping.shield.component.extensions.common.ExtensionCellProcessor
import com.dianping.shield.component.extensions.common.ExtensionRowProcessor
import com.dianping.shield.extensions.RowExtension
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.CellProcessor
import com.dianping.shield.node.useritem.RowItem

class GridSectionRowExtension : RowExtension() {
    override fun createRow(): ShieldRow = GridSectionInfo2()

    override fun getProcessorClasses(): java.util.ArrayList<Class<out CellProcessor>> =
            java.util.ArrayList<Class<out CellProcessor>>().apply {
                add(GridSectionRowProcessor::class.java)
                add(ExtensionRowProcessor::class.java)
                add(ExtensionCellProcessor::class.java)
            }

    /**
     * Unlike the section extension, this does not defer to super: any class not listed returns
     * null.
     */
    override fun createProcessor(processorClass: Class<out CellProcessor>): CellProcessor? {
        return when (processorClass) {
            GridSectionRowProcessor::class.java -> GridSectionRowProcessor()
            ExtensionRowProcessor::class.java -> ExtensionRowProcessor()
            ExtensionCellProcessor::class.java -> ExtensionCellProcessor()
            else -> {
                null
            }
        }
    }

    /**
     * One node per row item, however many cells the row holds.
     */
    override fun getRowNodeCount(rowItem: RowItem): Int {
        return 1
    }
}
