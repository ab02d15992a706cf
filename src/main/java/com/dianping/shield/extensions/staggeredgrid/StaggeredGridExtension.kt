/*
 * Supplies the setup for staggered-grid sections. getProcessorClasses lists
 * StaggeredGridSectionProcessor and then DefaultSectionProcessor, and createSection returns a
 * StaggeredGridSection that holds the grid's layout fields. createProcessor builds only the
 * staggered processor itself.
 */
package com.dianping.shield.extensions.staggeredgrid

import com.dianping.shield.extensions.ShieldExtension
import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.processor.Processor
import com.dianping.shield.node.processor.impl.section.DefaultSectionProcessor

class StaggeredGridExtension : ShieldExtension() {

    override fun getProcessorClasses(): ArrayList<Class<out Processor>> {
        val processorClasses = ArrayList<Class<out Processor>>()
        processorClasses.add(StaggeredGridSectionProcessor::class.java)
        // DefaultSectionProcessor has no case in createProcessor, so the base class creates it.
        processorClasses.add(DefaultSectionProcessor::class.java)
        return processorClasses
    }

    override fun createSection(): ShieldSection {
        return StaggeredGridSection()
    }

    override fun createProcessor(processorClass: Class<out Processor>): Processor? {
        return when(processorClass) {
            StaggeredGridSectionProcessor::class.java -> {
                StaggeredGridSectionProcessor()
            }
            else -> {
                super.createProcessor(processorClass)
            }
        }
    }

}
