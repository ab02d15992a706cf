/*
 * Supplies grid rows to the row extension mechanism: it creates GridShieldRow nodes, names three
 * processor classes, and builds a fresh processor for each of those classes.
 */
package com.dianping.shield.component.extensions.grid

import com.dianping.shield.component.extensions.common.ContainerRowAppearanceProcessor
import com.dianping.shield.component.extensions.common.ContainerRowBgMaskProcessor
import com.dianping.shield.extensions.RowExtension
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.ShieldProcessor
import com.dianping.shield.node.useritem.RowItem

class GridRowExtension : RowExtension() {
    override fun createRowNodeInstance(): ShieldRow = GridShieldRow()

    /**
     * Builds a new list on each call, with the grid row node processor first, followed by the
     * appearance processor and then the background mask processor.
     */
    override fun extensionProcessorChain(): ArrayList<Class<out ShieldProcessor>> {
        val processorList = arrayListOf<Class<out ShieldProcessor>>()
        processorList.add(GridRowNodeProcessor::class.java)
        processorList.add(ContainerRowAppearanceProcessor::class.java)
        processorList.add(ContainerRowBgMaskProcessor::class.java)
        return processorList
    }

    /**
     * Any class outside these three branches yields null, so a class added to
     * extensionProcessorChain also needs a branch here.
     */
    override fun createExtensionProcessor(processorClass: Class<out ShieldProcessor>): ShieldProcessor? {
        return when (processorClass) {
            GridRowNodeProcessor::class.java -> GridRowNodeProcessor()
            ContainerRowAppearanceProcessor::class.java -> ContainerRowAppearanceProcessor()
            ContainerRowBgMaskProcessor::class.java -> ContainerRowBgMaskProcessor()
            else -> null
        }
    }

    /**
     * Every RowItem maps to exactly one row node, whatever its contents.
     */
    override fun getRowNodeCount(rowItem: RowItem): Int = 1
}
