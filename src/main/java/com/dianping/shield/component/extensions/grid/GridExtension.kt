/*
 * Plugs the grid row type into the shield node pipeline. It names the three node processors the
 * pipeline should use for grid rows and builds a new one on request. It says that each grid row
 * item makes one row node, and it supplies the GridRow that GridRowProcessor fills in.
 */
package com.dianping.shield.component.extensions.grid

import com.dianping.shield.component.extensions.common.ExtensionCellProcessor
import com.dianping.shield.component.extensions.common.ExtensionRowProcessor
import com.dianping.shield.extensions.ExtensionProvider
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.NodeProcessor
import com.dianping.shield.node.useritem.RowItem

import java.util.ArrayList

class GridExtension : ExtensionProvider() {
    /**
     * A new list is built on every call, with the grid row processor first and then the two shared
     * extension processors.
     */
    override fun getProcessorClasses(): ArrayList<Class<out NodeProcessor>> {
        val classList = ArrayList<Class<out NodeProcessor>>()
        classList.add(GridRowProcessor::class.java)
        classList.add(ExtensionRowProcessor::class.java)
        classList.add(ExtensionCellProcessor::class.java)
        return classList
    }

    /**
     * Each known class gets a new instance per call; any other class yields null.
     */
    override fun createProcessor(processorClass: Class<out NodeProcessor>): NodeProcessor? = when (processorClass) {
        GridRowProcessor::class.java -> GridRowProcessor()
        ExtensionRowProcessor::class.java -> ExtensionRowProcessor()
        ExtensionCellProcessor::class.java -> ExtensionCellProcessor()
        else -> null
    }

    /**
     * Every row item handled by this provider becomes exactly one row node, whatever its number of
     * cells.
     */
    override fun getRowNodeCount(rowItem: RowItem): Int {
        return 1
    }

    /**
     * GridRowProcessor ignores rows that are not GridRow, so this must stay a GridRow.
     */
    override fun createRow(): ShieldRow {
        return GridRow()
    }
}
