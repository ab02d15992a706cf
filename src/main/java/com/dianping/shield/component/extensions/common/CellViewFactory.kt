/*
 * Turns the items of an ExtensionCell into views by position, keeping one cached CellAdapter per
 * ViewItem so a view is reused on later calls. Assigning cellDataSource prunes the cache to the
 * new cell's items. getView goes through getItem, then obtainView, which takes a cached holder or
 * creates one through the item's paintingCallback, binds it and returns its itemView. Set context
 * and parentView before calling getView: without a context obtainView returns null, and getView
 * hands back a blank View.
 */
package com.dianping.shield.component.extensions.common

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dianping.shield.node.adapter.CellAdapter
import com.dianping.shield.node.cellnode.ItemNode
import com.dianping.shield.node.useritem.ViewItem

open class CellViewFactory {

    var context: Context? = null

    var parentView: ViewGroup? = null

    var cellDataSource: ExtensionCell? = null
        set(value) {
            field = value
            // Example: cache {A, B} and new cell items [B, C] give a new cache {B}; C gets a
            // holder on its first getView, and A's holder stays in the old map, which is dropped.
            viewHolderCache = rebuildViewHolderMap(viewHolderCache, value)
        }

    /**
     * obtainView adds to this map in place because getView passes it as reuseViewHolderMap.
     */
    var viewHolderCache: HashMap<ViewItem, CellAdapter> = hashMapOf()
        private set

    fun getCount(): Int {
        return cellDataSource?.cellItems?.size ?: 0
    }

    fun getView(position: Int): View {
        // Any position at or past getCount() gets a blank View rather than a list lookup.
        if (getCount() <= position) {
            return View(context)
        } else {
            val item = getItem(position) ?: return View(context)
            // A fresh node is built from cellDataSource on every call, and the item's viewType is
            // the key given to createViewHolder.
            return obtainView(viewHolderCache,
                    item,
                    context,
                    parentView,
                    item.createNode(cellDataSource),
                    item.data,
                    item.viewType) ?: View(context)

        }
    }

    fun getItem(position: Int): ViewItem? {
        return cellDataSource?.cellItems?.get(position)
    }

    fun obtainView(reuseViewHolderMap: HashMap<ViewItem, CellAdapter>,
                   item: ViewItem?,
                   context: Context?,
                   parentView: ViewGroup?,
                   cellNode: ItemNode?,
                   itemData: Any?,
                   itemKey: String?): View? {
        if (context != null && item != null) {
            // The lookup uses ViewItem's equals and hashCode, so each item keeps its own holder
            // across calls.
            var viewHolder = reuseViewHolderMap[item]
            if (null != viewHolder) {
                // A cached view is detached from its old parent before it is reused
                val view = viewHolder.itemView
                (view.parent as? ViewGroup)?.removeView(view)
            } else {
                viewHolder = item.paintingCallback?.createViewHolder(context, parentView, itemKey)!!
                // Storing the new holder lets the next call for the same item take the reuse
                // branch.
                reuseViewHolderMap[item] = viewHolder
            }
            // Binding runs on both branches, so a reused view is refreshed with the current data
            // and node.
            item.paintingCallback?.bindViewHolder(viewHolder, itemData, cellNode)
            return viewHolder.itemView
        }
        return null
    }

    // Keeps only the cached view holders whose items are still part of the cell
    open fun rebuildViewHolderMap(childViewHolderHashMap: HashMap<ViewItem, CellAdapter>, cell: ExtensionCell?): HashMap<ViewItem, CellAdapter> {
        val map = hashMapOf<ViewItem, CellAdapter>()
        if (cell != null) {
            for (item in cell.cellItems) {
                // Removing from the old map, rather than reading it, leaves that map holding only
                // holders whose items are gone.
                val viewHolder = childViewHolderHashMap.remove(item)
                if (null != viewHolder) {
                    map[item] = viewHolder
                }
            }
        }
        return map
    }

}
