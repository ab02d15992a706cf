/*
 * Handles a tab click on a bound TabView. It builds a fresh CellNode whose index path carries the
 * row's section and row plus the clicked tab index. It then notifies the row-level click listener,
 * then the per-tab cell callback if that callback is a TabViewClickListener. Last, it records the
 * index as clickedIndex on the row item.
 */
package com.dianping.shield.component.extensions.tabs

import android.view.View
import com.dianping.picassomodule.widget.tab.OnTabClickListener
import com.dianping.picassomodule.widget.tab.TabSelectReason
import com.dianping.picassomodule.widget.tab.TabView
import com.dianping.shield.entity.IndexPath
import com.dianping.shield.node.cellnode.CellNode

class TabClickListener(private val tabRow: TabShieldRow, private val tabView: TabView, private val cellNode: CellNode?) : OnTabClickListener {
    override fun onTabClick(index: Int, view: View, reason: TabSelectReason) {
        // Section and row fall back to -1 when no cellNode was given; e.g. tab 2 of the node at
        // section 1, row 0 gives section 1, row 1 0, index 2.
        val finalCellNode = CellNode().apply {
            indexPath = IndexPath().apply {
                section = cellNode?.sectionIndex ?: -1
                row = cellNode?.rowIndex ?: -1
                this.index = index
            }
        }
        tabRow.clickListener?.run {
            onViewClicked(view, tabRow.data, finalCellNode, reason)
        }
        // Tabs past the end of the cell list get no per-tab callback; cellItems must be non-null
        // here or this throws.
        if (tabRow.cellItems!!.size > index) {
            val cellModifyContract = tabRow.cellItems!![index]
            val callback = cellModifyContract.clickCallback
            if (callback is TabViewClickListener) {
                callback.onViewClicked(view, cellModifyContract.data, finalCellNode, reason)
            }
        }
        (tabRow.rowItem as TabRowItem).clickedIndex = index
    }
}
