/*
 * Tab click callback that also receives the selection reason; the three-argument call inherited
 * from ItemEventCallbacks forwards with USER_CLICK.
 */
package com.dianping.shield.component.extensions.tabs

import android.view.View
import com.dianping.picassomodule.widget.tab.TabSelectReason
import com.dianping.shield.node.cellnode.CellNode
import com.dianping.shield.node.itemcallbacks.ItemEventCallbacks

interface TabViewClickListener : ItemEventCallbacks {

    override fun onViewClicked(view: View, data: Any?, cellNode: CellNode?) {
        onViewClicked(view, data, cellNode, TabSelectReason.USER_CLICK)
    }

    /**
     * Implementers supply this; TabClickListener calls it with the reason reported by TabView.
     */
    fun onViewClicked(view: View, data: Any?, cellNode: CellNode?, reason: TabSelectReason)
}
