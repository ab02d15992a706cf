package com.dianping.shield.component.extensions.common

import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.itemcallbacks.ViewPaintingCallback
import com.dianping.shield.node.useritem.ViewItem

/**
 * The page row of a container row item: its views, what is drawn behind and over it, what paints
 * it and the data it is painted with. clear makes it as new.
 */
open class CommonContainerRow : ShieldRow() {
    @JvmField
    var viewItems: ArrayList<ViewItem> = ArrayList()
    @JvmField
    var backgroundViewItem: ViewItem? = null
    @JvmField
    var maskViewItem: ViewItem? = null
    @JvmField
    var rowPaintingCallback: ViewPaintingCallback<*>? = null
    @JvmField
    var dNodeData: Any? = null

    open fun clear() {
        viewItems = ArrayList()
        backgroundViewItem = null
        maskViewItem = null
        background = null
        rowPaintingCallback = null
        dNodeData = null
    }
}
