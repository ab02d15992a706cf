/*
 * Describes a section that holds one loading row, with its text and model. The constructor turns
 * off links to neighbouring sections, zeroes the span and item counts, and sets no custom rows.
 */
package com.dianping.shield.extensions.loading

import com.dianping.agentsdk.framework.LinkType
import com.dianping.shield.extensions.ExtensionRegistry
import com.dianping.shield.node.useritem.ItemModel
import com.dianping.shield.node.useritem.SectionItem

class LoadingItem : SectionItem() {
    companion object {
        /**
         * Runs once, when LoadingItem is first initialized, and pairs the class with a new
         * LoadingExtension in the registry.
         */
        init {
            ExtensionRegistry.register(LoadingItem::class.java, LoadingExtension())
        }
    }
    var loadingText: String? = ""
    var loadingModel: ItemModel? = null

    init {
        previousLinkType = LinkType.Previous.DISABLE_LINK_TO_PREVIOUS
        nextLinkType = LinkType.Next.DISABLE_LINK_TO_NEXT
        spanCount = 0
        itemCount = 0
        hasCustomRows = false
    }
}
