/*
 * A CellNode that carries an ExtensionConfig, item callbacks and two item lists. cellItems is one
 * fixed list whose contents are replaced; viewItems is swapped for a new list.
 */
package com.dianping.shield.component.extensions.common

import com.dianping.shield.node.cellnode.CellNode
import com.dianping.shield.node.itemcallbacks.ItemViewCallback
import com.dianping.shield.node.useritem.ViewItem

open class ExtensionCell : CellNode() {

    var config: ExtensionConfig? = null
    @JvmField
    var itemCallbacks: ItemViewCallback<*>? = null
    @JvmField
    val cellItems : ArrayList<ViewItem> = arrayListOf()
    /** The views a normal row shows as its content. */
    @JvmField
    var viewItems: ArrayList<ViewItem> = arrayListOf()

    fun setCellItems(items: ArrayList<ViewItem>?) {
        // A null argument leaves cellItems as it is; otherwise the entries are copied, so later
        // changes to the passed list don't reach this cell.
        items?.let {
            cellItems.clear()
            for (item in it) {
                cellItems.add(item)
            }
        }
    }

    override fun reset() {
        super.reset()
        cellItems.clear()
        // A new list replaces viewItems, so a list handed out earlier keeps its entries.
        viewItems = arrayListOf()
        config = null
    }
}
