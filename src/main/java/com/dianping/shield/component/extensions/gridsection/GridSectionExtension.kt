/*
 * Plugs the grid section into the section pipeline: it builds a GridSectionRow as the section node
 * and lists GridSectionProcessor ahead of SectionDefaultProcessor.
 */
package com.dianping.shield.component.extensions.gridsection

import com.dianping.shield.extensions.SectionExtension
import com.dianping.shield.node.cellnode.ShieldSection
import com.dianping.shield.node.processor.CellProcessor
import com.dianping.shield.node.processor.impl.section.SectionDefaultProcessor

class GridSectionExtension : SectionExtension() {
    override fun createSection(): ShieldSection {
        return GridSectionRow()
    }

    override fun getProcessorClasses(): ArrayList<Class<out CellProcessor>> = ArrayList<Class<out CellProcessor>>().apply {
        add(GridSectionProcessor::class.java)
        add(SectionDefaultProcessor::class.java)
    }

    /**
     * Only the grid processor is built here; any other class, SectionDefaultProcessor included, is
     * left to super.
     */
    override fun createProcessor(processorClass: Class<out CellProcessor>): CellProcessor? {
        return if (processorClass == GridSectionProcessor::class.java) {
            GridSectionProcessor()
        } else {
            super.createProcessor(processorClass)
        }
    }

}
