/*
 * Plugs the pager row type into the row extension mechanism. It names three processors, builds a
 * fresh PagerRow for each row and creates processor instances on request. PagerRowItem registers
 * one instance of this extension with ExtensionRegistry.
 */
package com.dianping.shield.component.extensions.pager

import com.dianping.shield.component.extensions.common.ContainerRowAppearanceProcessor
import com.dianping.shield.component.extensions.common.ContainerRowBgMaskProcessor
import com.dianping.shield.extensions.RowExtension
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.ShieldProcessor
import com.dianping.shield.node.useritem.RowItem

class PagerRowExtension : RowExtension() {
    /**
     * Lists PagerRowNodeProcessor first, then the shared appearance and background-mask
     * processors; a new list is built on every call.
     */
    override fun getProcessorClasses(): ArrayList<Class<out ShieldProcessor>> {
        val chain = arrayListOf<Class<out ShieldProcessor>>()
        chain.add(PagerRowNodeProcessor::class.java)
        chain.add(ContainerRowAppearanceProcessor::class.java)
        chain.add(ContainerRowBgMaskProcessor::class.java)
        return chain
    }

    override fun createRow(): ShieldRow {
        return PagerRow()
    }

    /**
     * Returns a new instance for each of the three classes listed above and null for any other
     * class.
     */
    override fun createProcessor(processorClass: Class<out ShieldProcessor>): ShieldProcessor? {
        return when (processorClass) {
            PagerRowNodeProcessor::class.java -> PagerRowNodeProcessor()
            ContainerRowAppearanceProcessor::class.java -> ContainerRowAppearanceProcessor()
            ContainerRowBgMaskProcessor::class.java -> ContainerRowBgMaskProcessor()
            else -> null
        }
    }

    /**
     * A pager is one row node no matter how many view items it has; all of them are shown in the
     * single ScrollView the painting callback binds.
     */
    override fun getRowNodeCount(rowItem: RowItem): Int {
        return 1
    }
}
