/*
 * Makes ScrollShieldRow the row type for scroll row items and supplies the node processors that
 * fill it. createProcessor builds a fresh instance for each class returned by getProcessorClasses.
 * Any other class gives null.
 */
package com.dianping.shield.component.extensions.scroll

import com.dianping.shield.component.extensions.common.ExtensionItemProcessor
import com.dianping.shield.component.extensions.common.ExtensionNodeProcessor
import com.dianping.shield.extensions.ExtensionFactory
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.NodeProcessor
import com.dianping.shield.node.useritem.RowItem

class ScrollRowExtensionFactory : ExtensionFactory() {

    override fun createRow(): ShieldRow {
        return ScrollShieldRow()
    }

    /**
     * ScrollRowProcessor is listed first, then the two generic extension processors. Each listed
     * class has a matching case in createProcessor.
     */
    override fun getProcessorClasses(): ArrayList<Class<out NodeProcessor>> {
        val arrayList = ArrayList<Class<out NodeProcessor>>()
        arrayList.add(ScrollRowProcessor::class.java)
        arrayList.add(ExtensionItemProcessor::class.java)
        arrayList.add(ExtensionNodeProcessor::class.java)
        return arrayList
    }

    override fun createProcessor(processorClass: Class<out NodeProcessor>): NodeProcessor? {
        return when (processorClass) {
            ScrollRowProcessor::class.java -> ScrollRowProcessor()
            ExtensionItemProcessor::class.java -> ExtensionItemProcessor()
            ExtensionNodeProcessor::class.java -> ExtensionNodeProcessor()
            else -> null
        }
    }

    /**
     * Each row item yields exactly one node, the whole scrolling row, however many child items it
     * holds.
     */
    override fun getRowNodeCount(rowItem: RowItem): Int {
        return 1
    }
}
