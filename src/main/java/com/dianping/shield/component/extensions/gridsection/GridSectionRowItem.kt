/*
 * Carries one grid row's layout values from GridSectionProcessor, which sets every field here, to
 * GridSectionRowProcessor; the companion registers GridSectionRowExtension for this class.
 */
package com.dianping.shield.component.extensions.gridsection

import com.dianping.shield.component.extensions.common.ExtensionItem
import com.dianping.shield.extensions.ExtensionRegistry

class GridSectionRowItem : ExtensionItem() {

    companion object {
        init {
            ExtensionRegistry.register(GridSectionRowItem::class.java, GridSectionRowExtension())
        }
    }

    @JvmField
    var rowHeight: Float = 0f
    @JvmField
    var headerHeight: Float = 0f

    @JvmField
    var leadingInset: Float = 0f

    @JvmField
    var trailingInset: Float = 0f
    @JvmField
    var leftSpacing: Float = 0f
    @JvmField
    var rightSpacing: Float = 0f

    @JvmField
    var columnCount = 2

    @JvmField
    var rowSpan = -1
}
