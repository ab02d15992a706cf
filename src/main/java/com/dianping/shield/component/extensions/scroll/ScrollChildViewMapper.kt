/*
 * Builds child views for a scrolling row and prunes its cache of view holder adapters.
 * createRowView turns one ViewItem into a view through the shared obtainView path.
 * rebuildViewHolderMap keeps only adapters whose items still belong to the row.
 */
package com.dianping.shield.component.extensions.scroll

import android.view.View
import com.dianping.shield.component.extensions.common.CellViewFactory
import com.dianping.shield.node.adapter.CellAdapter
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.useritem.ViewItem
import com.dianping.shield.component.extensions.common.ExtensionCell

class ScrollChildViewMapper : CellViewFactory() {
    /**
     * A null item yields null. Otherwise the node is built from cellDataSource and passed with the
     * item's data and view type.
     */
    fun createRowView(viewItem: ViewItem?): View? {
        if (viewItem == null) return null
        return obtainView(viewHolderCache, viewItem, context, parentView, viewItem.createNode(cellDataSource), viewItem.data, viewItem.viewType)
    }

    /**
     * Builds a new map rather than editing the old one. Adapters survive only for the row's
     * current header, footer and cell items. Items without an old adapter get no entry. A cell
     * that is not a ScrollShieldRow contributes no header or footer, and a null cell returns an
     * empty map.
     */
    override fun rebuildViewHolderMap(childViewHolderHashMap: HashMap<ViewItem, CellAdapter>, cell: ExtensionCell?): HashMap<ViewItem, CellAdapter> {
        val tempMap = HashMap<ViewItem, CellAdapter>()
        val cellArray = (cell as? ScrollShieldRow)
        val headerItem = cellArray?.headerItem
        val footerItem = cellArray?.footerItem
        if (headerItem != null) {
            childViewHolderHashMap[headerItem]?.let { tempMap[headerItem] = it }
        }
        if (footerItem != null) {
            childViewHolderHashMap[footerItem]?.let { tempMap[footerItem] = it }
        }
        cell?.cellItems?.forEach { childItem ->
            val adapter = childViewHolderHashMap[childItem]
            adapter?.let { tempMap[childItem] = it }
        }
        return tempMap
    }


}
