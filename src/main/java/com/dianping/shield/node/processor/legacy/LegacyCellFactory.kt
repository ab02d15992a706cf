/*
 * Builds a SectionCellItem from a legacy SectionProvider: it takes an id from IdGenerator, then
 * lets the holder's cell item processor fill in that item.
 */
package com.dianping.shield.node.processor.legacy

import android.content.Context
import com.dianping.agentsdk.framework.SectionProvider
import com.dianping.shield.node.processor.IdGenerator
import com.dianping.shield.node.processor.ProcessorHolder
import com.dianping.shield.node.useritem.SectionCellItem

class LegacyCellFactory {

    companion object {
        @JvmStatic
        fun create(
            legacyInterface: SectionProvider,
            context: Context,
            holder: ProcessorHolder
        ): SectionCellItem {
            val cellItem = SectionCellItem(
                IdGenerator.generate(
                    legacyInterface
                )
            )
            // The result of process is not used; the same item, as the processor left it, is what
            // gets returned.
            holder.cellItemProcessor().process(legacyInterface, cellItem)
            return cellItem
        }
    }
}
