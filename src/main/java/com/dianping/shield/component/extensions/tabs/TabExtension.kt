/*
 * Plugs the tab row into the Shield extension mechanism. It supplies a TabShieldRow as the row
 * object and names the three processors that fill it: tab, header and footer. It builds each of
 * those processors on request, and reports exactly one row node for each TabRowItem.
 */
package com.dianping.shield.component.extensions.tabs

import com.dianping.shield.extensions.ShieldExtension
import com.dianping.shield.component.extensions.common.HeaderRowProcessor
import com.dianping.shield.component.extensions.common.FooterRowProcessor
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.ShieldProcessor
import com.dianping.shield.node.useritem.RowItem

class TabExtension : ShieldExtension() {
    override fun createRow(): ShieldRow {
        return TabShieldRow()
    }

    /**
     * createProcessor below must recognise each class returned here, otherwise that processor
     * comes back null.
     */
    override fun getProcessorClasses(): ArrayList<Class<out ShieldProcessor>> {
        val list = ArrayList<Class<out ShieldProcessor>>()
        list.add(TabRowProcessor::class.java)
        list.add(HeaderRowProcessor::class.java)
        list.add(FooterRowProcessor::class.java)
        return list
    }

    /**
     * Any class other than the three listed in getProcessorClasses yields null.
     */
    override fun createProcessor(processorClass: Class<out ShieldProcessor>): ShieldProcessor? {
        return when (processorClass) {
            TabRowProcessor::class.java -> {
                TabRowProcessor()
            }
            HeaderRowProcessor::class.java -> {
                HeaderRowProcessor()
            }
            FooterRowProcessor::class.java -> {
                FooterRowProcessor()
            }
            else -> null
        }
    }

    /**
     * A tab row is one node no matter how many tabs or cell items it holds.
     */
    override fun getRowNodeCount(rowItem: RowItem): Int {
        return 1
    }

}
