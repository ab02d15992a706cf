package com.dianping.shield.dynamic.items.viewitems

import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.node.useritem.ViewItem
import org.json.JSONObject

/**
 * A view of a dynamic module on the page: a view item that follows its view info through the
 * module's diffs (DynamicViewDiff), reused by the name its info gives (its reuse identifier, else
 * the script that paints it). Its data is the one being computed until the engine is done.
 */
class DynamicViewItem(override val dynamicAgent: DynamicAgent, viewInfo: JSONObject) : ViewItem(), DynamicViewDiff, IDynamicModuleViewItem {
    override var viewItem: ViewItem = this
    override var suggestWidth: Int = 0
    override var suggestHeight: Int = 0
    override var computingViewItemData: DynamicModuleViewItemData? = null
    override var computingViewInfo: JSONObject? = null

    init {
        viewType = viewInfo.optString("reuseIdentifier", null) ?: viewInfo.optString("jsName", null)
    }

    override fun getViewItemData(): DynamicModuleViewItemData? {
        return computingViewItemData ?: data as? DynamicModuleViewItemData
    }

    override fun setComputeViewInputListener(listener: ComputeViewInputListener?) {
        getViewItemData()?.computeViewInputListener = listener
    }
}
