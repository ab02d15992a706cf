/*
 * Copies a cell's section, linking, exposure and on-screen settings from its JSON onto a
 * ShieldSectionCellItem, through a default interface method that implementers inherit. Several
 * settings change only when their key is present, so keys absent from the JSON leave earlier
 * values on the item. Background drawables and link types are set on every call. The exposure and
 * move-status callbacks capture info and hostAgent, so they report with the JSON that was passed
 * in at the time of the call.
 */
package com.dianping.shield.dynamic.items.viewcell

import com.dianping.agentsdk.framework.AutoExposeViewType
import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.utils.DMUtils
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.dynamic.utils.LinkTypeUtil
import com.dianping.shield.entity.ExposeScope
import com.dianping.shield.entity.ScrollDirection
import com.dianping.shield.entity.ViewExtraInfo
import com.dianping.shield.node.cellnode.NodePath
import com.dianping.shield.node.itemcallbacks.ExposeCallback
import com.dianping.shield.node.itemcallbacks.MoveStatusCallback
import com.dianping.shield.node.useritem.ExposeInfo
import com.dianping.shield.node.useritem.ShieldSectionCellItem
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil

import org.json.JSONObject

interface DynamicViewCellPropsBinder {
    fun updateProps(info: JSONObject, cellItem: ShieldSectionCellItem, hostAgent: DynamicAgent) {
        if (info.has("sectionHeaderHeight")) {
            cellItem.sectionHeaderGapHeight = info.optInt("sectionHeaderHeight")
        }

        if (info.has("sectionFooterHeight")) {
            cellItem.sectionFooterGapHeight = info.optInt("sectionFooterHeight")
        }

        cellItem.sectionHeaderGapDrawable = DMUtils.getHeaderFooterBackgroundColor(info, "sectionHeaderBackgroundColor")
        cellItem.sectionFooterGapDrawable = DMUtils.getHeaderFooterBackgroundColor(info, "sectionFooterBackgroundColor")

        if (info.has("linkType")) {
            info.optInt("linkType").apply {
                cellItem.nextLinkType = LinkTypeUtil.getNextLinkType(this)
                cellItem.previousLinkType = LinkTypeUtil.getPreviousLinkType(this)
            }
        } else {
            // Without linkType, both link types are derived from 3.
            cellItem.nextLinkType = LinkTypeUtil.getNextLinkType(3)
            cellItem.previousLinkType = LinkTypeUtil.getPreviousLinkType(3)
        }

        if (DMViewUtils.needExpose(info)) {
            val exposeInfo = ExposeInfo()
            // canRepeatExpose set to true lifts the cap to Int.MAX_VALUE; otherwise the cell is
            // reported at most once.
            exposeInfo.maxExposeCount = if (info.optBoolean("canRepeatExpose", false)) Int.MAX_VALUE else 1
            exposeInfo.agentExposeCallback = object : ExposeCallback {
                override fun onExpose(data: Any?, count: Int, path: NodePath?, extraInfo: ViewExtraInfo?) {
                    // Without viewMgeInfo the callback does nothing. Otherwise it writes a
                    // model-view event on the channel named by category, keyed to the page of the
                    // host fragment's activity, with bid, cid and the derived lab.
                    info.optJSONObject("viewMgeInfo")?.let {
                        Statistics.getChannel(it.optString("category")).writeModelView(AppUtil.generatePageInfoKey(hostAgent.hostFragment.activity),
                                it.optString("bid"),
                                DMUtils.getMgeInfoLab(it), it.optString("cid"))
                    }
                }
            }
            cellItem.addExposeInfo(exposeInfo)
        }
        if (info.optBoolean("enableOnScreenNotice", false)) {
            cellItem.moveStatusCallback = object : MoveStatusCallback {
                override fun onDisappear(scope: ExposeScope, direction: ScrollDirection, data: Any?, path: NodePath?, extraInfo: ViewExtraInfo?) {
                    // Disappearance is reported only once the cell is completely off screen, while
                    // appearance below fires at the PX scope.
                    if (scope == ExposeScope.COMPLETE) {
                        hostAgent.callHostOnDisappear(DMUtils.getDisappearTypeByScrollDirection(direction))
                    }

                }

                override fun onAppear(scope: ExposeScope, direction: ScrollDirection, data: Any?, path: NodePath?, extraInfo: ViewExtraInfo?) {
                    if (scope == ExposeScope.PX) {
                        hostAgent.callHostOnAppear(DMUtils.getAppearTypeByScrollDirection(direction))
                    }
                }
            }
        }

        if (info.has("autoExposeViewType")) {
            // The key is read only when present, so the 0 default applies only when the value
            // cannot be read as an integer.
            val type = info.optInt("autoExposeViewType", 0)
            cellItem.exposeComputeMode = AutoExposeViewType.parse(type)
        }

    }
}
