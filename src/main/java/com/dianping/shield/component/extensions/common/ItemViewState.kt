/*
 * An ExtensionCell that adds row, section, column and item indices, a scroll listener provider and
 * an item style. reset returns all of them to zero or null.
 */
package com.dianping.shield.component.extensions.common

import com.dianping.shield.component.interfaces.ItemStyle
import com.dianping.shield.component.utils.ScrollEventListeners

open class ItemViewState : ExtensionCell() {

    @JvmField
    var rowIndex: Int = 0

    @JvmField
    var sectionIndex: Int = 0

    @JvmField
    var columnIndex: Int = 0

    @JvmField
    var itemIndex: Int = 0

    @JvmField
    var backgroundStyle: ScrollEventListeners.ScrollListenerProvider? = null

    @JvmField
    var decoration: ItemStyle? = null

    override fun reset() {
        // Running the parent reset first also clears the cell items, viewItems and config.
        super.reset()
        rowIndex = 0
        sectionIndex = 0
        columnIndex = 0
        itemIndex = 0
        backgroundStyle = null
        decoration = null
    }
}
