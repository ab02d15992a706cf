/*
 * Plugs normal rows into the Shield extension mechanism. Each row item becomes one
 * NormalShieldRow. Two processors are listed by class, NormalRowProcessor first and
 * ExtensionRowProcessor second. createProcessor then builds those processors on request.
 */
package com.dianping.shield.component.extensions.normal

import com.dianping.shield.component.extensions.common.ExtensionRowProcessor
import com.dianping.shield.extensions.ShieldExtension
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.Processor
import com.dianping.shield.node.useritem.RowItem

class NormalModuleExtension : ShieldExtension() {

    override fun createRow(): ShieldRow {
        return NormalShieldRow()
    }

    override fun getProcessorClasses(): ArrayList<Class<out Processor>> {
        val list = ArrayList<Class<out Processor>>()
        list.add(NormalRowProcessor::class.java)
        list.add(ExtensionRowProcessor::class.java)
        return list
    }

    override fun createProcessor(processorClass: Class<out Processor>): Processor? {
        // Each class listed by getProcessorClasses maps to a new instance, and any other class
        // yields null.
        return when (processorClass) {
            NormalRowProcessor::class.java -> {
                NormalRowProcessor()
            }
            ExtensionRowProcessor::class.java -> {
                ExtensionRowProcessor()
            }
            else -> {
                null
            }
        }
    }

    override fun getRowNodeCount(rowItem: RowItem): Int {
        // The row item is not inspected, so every normal row item produces exactly one node.
        return 1
    }
}
