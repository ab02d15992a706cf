/*
 * Wraps a TabView as a ShieldViewHolder and keeps the tab's node data and a list of child view
 * holders alongside it.
 */
package com.dianping.shield.component.extensions.tabs

import com.dianping.picassomodule.widget.tab.TabView
import com.dianping.shield.component.extensions.common.CommonContainerNodeData
import com.dianping.shield.node.adapter.ShieldViewHolder

class ShieldTabViewHolder(@JvmField val tabView: TabView) : ShieldViewHolder(tabView) {
    @JvmField
    var data: CommonContainerNodeData? = null
    @JvmField
    var childViewHolders = ArrayList<ShieldViewHolder>()
}
