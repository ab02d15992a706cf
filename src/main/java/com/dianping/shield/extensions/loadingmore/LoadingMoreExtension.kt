/*
 * Supplies the setup for loading-more sections. getProcessorClasses names only
 * LoadingMoreSectionProcessor, and createProcessor builds that class directly. Any other processor
 * class goes to the base implementation, and createSection returns a plain ShieldSection with no
 * extra fields.
 */
package com.dianping.shield.extensions.loadingmore

import com.dianping.shield.extensions.ShieldExtension
import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.processor.Processor

class LoadingMoreExtension : ShieldExtension() {

    override fun getProcessorClasses(): ArrayList<Class<out Processor>> {
        val processorClasses = ArrayList<Class<out Processor>>()
        processorClasses.add(LoadingMoreSectionProcessor::class.java)
        return processorClasses
    }

    override fun createSection(): ShieldSection {
        return ShieldSection()
    }

    override fun createProcessor(processorClass: Class<out Processor>): Processor? {
        return when(processorClass) {
            LoadingMoreSectionProcessor::class.java -> {
                LoadingMoreSectionProcessor()
            }
            else -> {
                super.createProcessor(processorClass)
            }
        }
    }

}
