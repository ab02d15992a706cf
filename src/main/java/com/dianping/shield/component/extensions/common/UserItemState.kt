/*
 * The ExtensionItem counterpart of ItemViewState: position indices plus a header style and a
 * footer scroll listener provider. reset returns them to zero or null.
 */
package com.dianping.shield.component.extensions.common

import com.dianping.shield.component.interfaces.ItemStyle
import com.dianping.shield.component.utils.ScrollEventListeners

open class UserItemState : ExtensionItem() {
    @JvmField
    var rowIndex : Int = 0

    @JvmField
    var sectionIndex: Int = 0

    @JvmField
    var columnIndex: Int = 0

    @JvmField
    var itemIndex: Int = 0

    @JvmField
    var headerStyle : ItemStyle? = null

    @JvmField
    var footerStyle: ScrollEventListeners.ScrollListenerProvider?= null

    override fun reset() {
        // The parent reset clears secondaryItem, tertiaryItem and itemTag before these fields.
        super.reset()
        rowIndex = 0
        sectionIndex = 0
        columnIndex = 0
        itemIndex = 0
        footerStyle = null
        headerStyle = null
    }
}
