/*
 * Supplies the setup for loading sections. getProcessorClasses names only LoadingSectionProcessor,
 * and createProcessor builds that class directly. Any other processor class goes to the base
 * implementation, and createSection returns a plain ShieldSection with no extra fields.
 */
package com.dianping.shield.extensions.loading

import com.dianping.shield.extensions.ShieldExtension
import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.processor.Processor

class LoadingExtension : ShieldExtension() {

    override fun getProcessorClasses(): ArrayList<Class<out Processor>> {
        val processorClasses = ArrayList<Class<out Processor>>()
        processorClasses.add(LoadingSectionProcessor::class.java)
        return processorClasses
    }

    override fun createSection(): ShieldSection {
        return ShieldSection()
    }

    override fun createProcessor(processorClass: Class<out Processor>): Processor? {
        return when(processorClass) {
            LoadingSectionProcessor::class.java -> {
                LoadingSectionProcessor()
            }
            else -> {
                super.createProcessor(processorClass)
            }
        }
    }
}
