/*
 * Expands a legacy provider into one section item per section, then copies its extra cell data and
 * view type size map onto the cell item. Sections with more than one staggered grid row become
 * StaggeredGridSectionItem objects carrying header and footer heights and hover settings. All
 * other sections become plain SectionItem objects. Each section item is filled by the holder's
 * section item processor before it is appended, so list order follows the section index.
 */
package com.dianping.shield.node.processor.legacy.cell

import com.dianping.agentsdk.framework.SectionProvider
import com.dianping.shield.extensions.staggeredgrid.StaggeredGridSectionItem
import com.dianping.shield.feature.CellExtraInterface
import com.dianping.shield.feature.RecyclerViewTypeSizeInterface
import com.dianping.shield.feature.StaggeredGridInterface
import com.dianping.shield.node.processor.IdGenerator
import com.dianping.shield.node.processor.ProcessorHolder
import com.dianping.shield.node.useritem.DividerStyle
import com.dianping.shield.node.useritem.SectionCellItem
import com.dianping.shield.node.useritem.SectionItem

class SectionItemProcessor(private val holder: ProcessorHolder) : LegacyCellProcessor() {
    override fun process(sci: SectionProvider, sectionCellItem: SectionCellItem): Boolean {
        val count = sci.sectionCount
        // With a count of zero or less, no section list is created and cellExtra is not copied,
        // but the size map below is still read.
        if (count > 0) {
            if (sectionCellItem.sectionItems == null) {
                sectionCellItem.sectionItems = ArrayList()
            }
            for (i in 0 until count) {
                // rowCount(i) is called here and again inside apply; a value of 1 or less falls
                // back to a plain SectionItem.
                if (sci is StaggeredGridInterface && sci.rowCount(i) > 1) {
                    sectionCellItem.sectionItems?.let {
                        val sectionItem = StaggeredGridSectionItem(IdGenerator.generate(sci, i)).apply {
                            this.rowCount = sci.rowCount(i)
                            this.headerHeight = sci.headerHeight(i)
                            this.footerHeight = sci.footerHeight(i)
                            this.headerHoverStyle = sci.headerHoverStyle(i)
                            this.headerHoverOffset = sci.headerHoverOffset(i)
                        }
                        holder.sectionItemProcessor().process(sci, sectionItem, i)
                        // This is checked after the section item processor has run, so the
                        // rowCount left on the item decides; multi-row grid sections get divider
                        // style NONE.
                        if (sectionItem.rowCount > 1) {
                            sectionItem.__internal__dividerStyle = DividerStyle.ShowType.NONE
                        }
                        it.add(sectionItem)
                    }
                } else {
                    sectionCellItem.sectionItems?.let {
                        val sectionItem = SectionItem(IdGenerator.generate(sci, i))
                        holder.sectionItemProcessor()
                            .process(sci, sectionItem, i)
                        it.add(sectionItem)
                    }
                }
            }
            if (sci is CellExtraInterface) {
                sectionCellItem.cellExtra = sci.cellExtra()
            }
        }
        if (sci is RecyclerViewTypeSizeInterface) {
            val contextKeyAndValues = sci.recyclerViewTypeSizeMap()
            if (contextKeyAndValues != null) {
                // Keys of the view type size map are stored as strings
                for ((contextKey, value) in contextKeyAndValues) {
                    if (sectionCellItem.recyclerViewTypeSizeMap == null) {
                        sectionCellItem.recyclerViewTypeSizeMap = HashMap()
                    }
                    // Example: a numeric key 3 is stored as "3", and keys whose strings match
                    // overwrite each other. The map is created only on the first entry, so an
                    // empty source map leaves the field as it was.
                    sectionCellItem.recyclerViewTypeSizeMap?.set(contextKey.toString(), value)
                }
            }
        }
        return false
    }
}
