/*
 * Acts as a waterfall row whose diff, id lookup, identifier search and computing completion all go
 * through a DynamicRowDiffProxy that holds this row. As the DynamicDiffProxy hooks, diffExtra
 * turns the info into one DynamicViewItem, and bindExtra styles and sets up exposure for the row's
 * view items. A view item is reused through the proxy's identifier mapping, or else built with a
 * width of one column and a painting callback that colors the cell's parent view. sectionInfo is
 * shared by all of these and supplies column count, gap, background color and selection style.
 */
package com.dianping.shield.dynamic.items.rowitems.waterfall

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import com.dianping.agentsdk.agent.HoloAgent
import com.dianping.agentsdk.framework.ViewUtils
import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.agent.node.ComputeUnit
import com.dianping.shield.dynamic.agent.node.DynamicDiff
import com.dianping.shield.dynamic.agent.node.DynamicDiffProxy
import com.dianping.shield.dynamic.items.paintingcallback.DynamicPaitingInterface
import com.dianping.shield.dynamic.items.paintingcallback.DynamicViewPaintingCallback
import com.dianping.shield.dynamic.items.rowitems.DynamicRowDiffProxy
import com.dianping.shield.dynamic.items.viewitems.DynamicViewItem
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.utils.DMConstant
import com.dianping.shield.dynamic.utils.DMUtils
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.node.adapter.ShieldViewHolder
import com.dianping.shield.node.cellnode.NodePath
import com.dianping.shield.node.itemcallbacks.ExposeCallback
import com.dianping.shield.node.useritem.ExposeInfo
import com.dianping.shield.node.useritem.RowItem
import com.dianping.shield.node.useritem.ViewItem
import org.json.JSONObject

/**
 * By default the proxy is given a factory of plain RowItem objects; init then binds this row to
 * it.
 */
class DynamicWaterfallRowItem(val dynamicAgent: DynamicAgent,
                              var sectionInfo: JSONObject,
                              private val dynamicRowDiffProxy: DynamicRowDiffProxy = DynamicRowDiffProxy(dynamicAgent, {
                                  RowItem()
                              }))
    : RowItem(), DynamicDiff, DynamicDiffProxy<RowItem> {

    init {
        dynamicRowDiffProxy.dynamicRowItem = this
    }

    // No preparation is needed before a diff of this row.
    override fun prepareDiff(newInfo: JSONObject) {

    }

    // Does nothing when item is null; otherwise adds exactly one view item built from newInfo.
    override fun diffExtra(newInfo: JSONObject, diffResult: ArrayList<ComputeUnit>, item: RowItem?) {
        item?.let {
            val identifierKey = newInfo.optString("identifier").let { it ->
                if (it.isNullOrBlank()) {
                    null
                } else {
                    it
                }
            }
            // Reuses the view item the proxy maps to this identifier, else builds a new one.
            val mappedItem = if (identifierKey != null) {
                dynamicRowDiffProxy.mappingViewItem(identifierKey)
                        ?: createDynamicViewItem(newInfo) ?: createDynamicViewItem(newInfo)
            } else {
                createDynamicViewItem(newInfo)
            }
            // The chosen item is diffed before it is added, so its compute units land in
            // diffResult.
            mappedItem.diff(newInfo, diffResult)
            item.addViewItem(mappedItem as ViewItem)
        }
    }

    override fun bindExtra(info: JSONObject, item: RowItem?) {
        // Every view item gets sectionInfo's gridSelectionStyle, defaulting to NONE; null entries
        // and items without DynamicModuleViewItemData are skipped.
        viewItems?.forEach {
            (it?.data as? DynamicModuleViewItemData)?.selectionStyle = sectionInfo.optInt("gridSelectionStyle", DMConstant.SelectionStyle.NONE.value)
        }

        updateExposeProps(info)
    }

    // Builds a view item sized to one column, whose painting callback sets the background of the
    // cell's parent view from sectionInfo.
    private fun createDynamicViewItem(it: JSONObject): DynamicViewItem {
        val dynamicViewItem = DynamicViewItem(dynamicAgent, it)
        dynamicViewItem.setSuggestWidth(getSuggestViewWidth(sectionInfo))
        dynamicViewItem.viewPaintingCallback = DynamicViewPaintingCallback(dynamicViewItem.dynamicAgent, object : DynamicPaitingInterface {
            override fun onPaintingInputComplete(holder: ShieldViewHolder, item: Any?, indexPath: NodePath?) {
                // A missing backgroundColor key yields fully transparent, and a string that
                // parseColor rejects with IllegalArgumentException also falls back to transparent.
                val color = try {
                    Color.parseColor(sectionInfo.optString("backgroundColor", "#00000000"))
                } catch (e: IllegalArgumentException) {
                    Color.TRANSPARENT
                }

                (holder.itemView.parent as? ViewGroup)?.background = ColorDrawable(color)
            }

        }, false)
        return dynamicViewItem
    }

    // Only the first view item counts, and only when it is a DynamicViewItem; exposure is reported
    // through it.
    private fun getRowViewItem(): DynamicViewItem? {
        return if (viewItems != null && viewItems.size > 0 && viewItems[0] is DynamicViewItem) {
            viewItems[0] as? DynamicViewItem
        } else {
            null
        }
    }

    private fun updateExposeProps(cellInfo: JSONObject) {
        // Only an explicit false skips; any other result rebuilds the exposure setup.
        if (DMViewUtils.needExpose(cellInfo) == false) return
        // The view item's own exposeInfo is cleared and the row's list emptied, so exactly one
        // row-level ExposeInfo remains.
        getRowViewItem()?.exposeInfo = null
        exposeInfoArray?.clear()
        addExposeInfo(ExposeInfo().apply {
            // canRepeatExpose true allows unlimited exposes through Int.MAX_VALUE, otherwise one;
            // exposeDelay defaults to 0.
            maxExposeCount = if (cellInfo.optBoolean("canRepeatExpose", false)) {
                Int.MAX_VALUE
            } else {
                1
            }
            stayDuration = cellInfo.optInt("exposeDelay", 0)
            // Looks up the first view item when an expose fires, not at setup, and reports its
            // data with callback JSON built from the index path.
            agentExposeCallback = ExposeCallback { _, _, indexPath, viewExtraInfo ->
                getRowViewItem()?.let { rowViewItem ->
                    (rowViewItem.data as? DynamicModuleViewItemData)?.let {
                        it.exposeItemListener?.onItemExpose(null, it, DMUtils.generateCallbackJson(it, indexPath, dynamicAgent.context, viewExtraInfo))
                    }
                }

            }
        })
    }

    // Example: colCount 2, xGap 10, horizontalMargin 20 and a recycler width of 375dp give (375 -
    // 30) / 2 = 172 by integer division; a colCount of 0, a negative one or a missing one counts
    // as one column.
    private fun getSuggestViewWidth(sectionInfo: JSONObject?): Int {
        var columnCount = sectionInfo?.optInt("colCount") ?: 0
        if (columnCount <= 0) {
            columnCount = 1
        }
        val xGap = sectionInfo?.optInt("xGap") ?: 0
        val margin = xGap * (columnCount - 1) + dynamicRowDiffProxy.horizontalMargin
        return (ViewUtils.px2dip(dynamicAgent.context, DMViewUtils.getRecyclerWidth(dynamicAgent as HoloAgent)) - margin) / columnCount
    }

    // Delegates to the proxy, like the three overrides below.
    override fun diff(newInfo: JSONObject, diffResult: ArrayList<ComputeUnit>) {
        dynamicRowDiffProxy.diff(newInfo, diffResult)
    }

    override fun findPicassoViewItemByIdentifier(identifier: String): IDynamicModuleViewItem? {
        return dynamicRowDiffProxy.findPicassoViewItemByIdentifier(identifier)
    }

    override fun getId(): String? {
        return dynamicRowDiffProxy.id
    }

    override fun onComputingComplete() {
        dynamicRowDiffProxy.onComputingComplete()
    }
}
