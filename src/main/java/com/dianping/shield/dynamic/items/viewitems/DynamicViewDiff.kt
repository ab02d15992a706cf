/*
 * Turns incoming JSON view info into computation work for a single ViewItem, then applies the
 * result once computation ends. diff decides whether new item data must be built, queues it as a
 * ComputeUnit and remembers both the pending data and the raw info. onComputingComplete must run
 * after diff: it swaps in the pending data or refreshes view info on the kept data, then rebuilds
 * click and expose callbacks from the resulting view info. The two computing fields carry state
 * between these calls.
 */
package com.dianping.shield.dynamic.items.viewitems

import android.view.View
import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.agent.node.ComputeUnit
import com.dianping.shield.dynamic.agent.node.DynamicDiff
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.utils.DMUtils
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.entity.ViewExtraInfo
import com.dianping.shield.node.cellnode.NodePath
import com.dianping.shield.node.itemcallbacks.ExposeCallback
import com.dianping.shield.node.itemcallbacks.ViewClickCallbackWithData
import com.dianping.shield.node.useritem.ExposeInfo
import com.dianping.shield.node.useritem.ViewItem
import org.json.JSONObject

interface DynamicViewDiff : DynamicDiff{
    var viewItem: ViewItem
    var suggestWidth: Int
    var suggestHeight: Int
    var computingViewItemData: DynamicModuleViewItemData?
    var computingViewInfo: JSONObject?
    val dynamicAgent: DynamicAgent

    /**
     * Each fresh item starts from viewInfo and takes the current suggested width and height, which
     * setSuggestSize can later override.
     */
    fun createViewItemData(viewInfo: JSONObject): DynamicModuleViewItemData {
        val viewItemData = DynamicModuleViewItemData()
        viewItemData.updateViewInfo(viewInfo)
        viewItemData.width = suggestWidth
        viewItemData.height = suggestHeight
        return viewItemData
    }

    // New item data is computed when there is no identifier or the bound data has changed
    override fun diff(newInfo: JSONObject, diffResult: ArrayList<ComputeUnit>) {
        // The null fallback makes a missing identifier null, and a blank one is treated the same,
        // so such items are rebuilt on every diff.
        val viewId = newInfo.optString("identifier", null)
        // Saved in every branch so onComputingComplete can refresh view info on data that is kept.
        computingViewInfo = newInfo
        if (viewId == null || viewId.isBlank()) {
            val viewItemData = createViewItemData(newInfo)
            diffResult.add(ComputeUnit(viewItem, viewItemData))
            computingViewItemData = viewItemData
            return
        }
        // optString gives "" for a missing key, while a current item without
        // DynamicModuleViewItemData yields null, so that case always rebuilds.
        if (newInfo.optString("data") != (viewItem.data as? DynamicModuleViewItemData)?.jsonData) {
            val viewItemData = createViewItemData(newInfo)
            diffResult.add(ComputeUnit(viewItem, viewItemData))
            computingViewItemData = viewItemData
        } else {
            // Null here tells onComputingComplete to keep the existing data and only reset its
            // view info.
            computingViewItemData = null
        }
    }

    private fun resetViewItemProps() {
        // Cleared first so updateProps installs only what the current view info asks for.
        viewItem.clickCallback = null
        viewItem.exposeInfo = null
    }

    override fun onComputingComplete() {
        resetViewItemProps()
        // If diff built new data, it replaces the item's data; otherwise the saved info is applied
        // to the existing data.
        computingViewItemData?.let {
            viewItem.data = it
            computingViewItemData = null
        } ?: computingViewInfo?.let {
            (viewItem.data as? DynamicModuleViewItemData)?.resetViewInfo(it)
            computingViewInfo = null
        }
        updateProps()
    }

    override fun findPicassoViewItemByIdentifier(identifier: String): IDynamicModuleViewItem? {
        // id is the identifier of the current data, so items with no identifier never match.
        if (identifier == id) {
            return viewItem as? IDynamicModuleViewItem
        }
        return null
    }

    override fun getId(): String? = (viewItem.data as? DynamicModuleViewItemData)?.identifier

    fun setSuggestSize(width: Int = 0, height: Int = 0) {
        // Only changes data still pending from the last diff; does nothing once it has been
        // applied or when none was built.
        this.computingViewItemData?.width = width
        this.computingViewItemData?.height = height
    }

    // Installs click and expose callbacks according to the current view info
    fun updateProps() {
        val viewInfo = (viewItem.data as? DynamicModuleViewItemData)?.viewInfo
        if (DMViewUtils.needClick(viewInfo)) {
            viewItem.clickCallback = object : ViewClickCallbackWithData {
                override fun onViewClicked(view: View, data: Any?, nodePath: NodePath?) {
                    // Data is read when the click happens, so data swapped in later is still used.
                    val dataInfo = (viewItem.data as? DynamicModuleViewItemData)
                    if (dataInfo != null) {
                        dataInfo.clickItemListener?.onItemClick(null, dataInfo, DMUtils.generateCallbackJson(dataInfo, nodePath))
                    }
                }
            }
        }
        if(DMViewUtils.needExpose(viewInfo)) {
            viewItem.exposeInfo = ExposeInfo().apply {
                // With canRepeatExpose true the count is Int.MAX_VALUE, so exposure is effectively
                // unlimited; otherwise the item is reported once.
                maxExposeCount = if (viewInfo?.optBoolean("canRepeatExpose", false) == true) Int.MAX_VALUE else 1
                // exposeDelay sets the stay duration, which is 0 when the key or the view info is
                // missing.
                stayDuration = viewInfo?.optInt("exposeDelay", 0)?.toLong() ?: 0L
                agentExposeCallback = object : ExposeCallback {
                    override fun onExpose(data: Any?, position: Int, nodePath: NodePath?, exposeInfo: ViewExtraInfo?) {
                        val dataInfo = (viewItem.data as? DynamicModuleViewItemData)
                        if (dataInfo != null) {
                            dataInfo.exposeItemListener?.onItemExpose(null, dataInfo, DMUtils.generateCallbackJson(dataInfo, nodePath, dynamicAgent.context, exposeInfo))
                        }
                    }
                }
            }
        }
    }
}
