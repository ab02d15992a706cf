/*
 * Builds tab cell items from module JSON and runs their view-item diffs through the inherited
 * compute step, handing the item to the callback when that step finishes. recompute resizes the
 * tab buttons to a count and computes only the buttons' diffs.
 */
package com.dianping.shield.dynamic.template

import com.dianping.agentsdk.agent.HoloAgent
import com.dianping.shield.dynamic.items.DynamicModuleTabCellItem
import org.json.JSONObject

class CommonTabPaintingTemplate(val holoAgent: HoloAgent): DynamicComputeTemplate() {
    interface PaintingCallBack {
        fun onPaintingFinish(tabItem: DynamicModuleTabCellItem?)
    }
    fun painting(moduleInfo: JSONObject, callback: PaintingCallBack) {
        val tabItem = DynamicModuleTabCellItem(holoAgent)
        val diffInfoUnit =
            ArrayList(tabItem.diffViewItemsForCellInfo(moduleInfo))
        compute(diffInfoUnit) {
            callback.onPaintingFinish(tabItem)
        }
    }

    fun recompute(allTabCount: Int, tabItem: DynamicModuleTabCellItem?, callback: PaintingCallBack) {
        tabItem?.changeViewItemsByCount(allTabCount)
        // With a null tabItem the unit list is empty and the callback receives null.
        val diffInfoUnit = ArrayList(tabItem?.tabButtonList?.flatMap { it.diffViewItems() } ?: emptyList())
        compute(diffInfoUnit) {
            callback.onPaintingFinish(tabItem)
        }
    }
}
