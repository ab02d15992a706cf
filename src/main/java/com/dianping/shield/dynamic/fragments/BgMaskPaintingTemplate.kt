/*
 * Computes the diff cell items of a page item from new module info, runs them through the
 * inherited compute step, and hands the same page item to the callback once computing finishes.
 */
package com.dianping.shield.dynamic.fragments

import com.dianping.shield.dynamic.items.DynamicModulePageItem
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.template.DynamicComputeTemplate
import org.json.JSONObject

class BgMaskPaintingTemplate : DynamicComputeTemplate() {
    interface PaintingCallBack {
        fun onPaintingFinish(pageItem: DynamicModulePageItem?)
    }

    fun painting(pageItem: DynamicModulePageItem, moduleInfo: JSONObject, callback: PaintingCallBack) {
        // The cast throws if the returned list is not an ArrayList.
        val viewItems = pageItem.computingAndGetDiffCellItems(moduleInfo) as ArrayList<IDynamicModuleViewItem>
        compute(viewItems) {
            callback.onPaintingFinish(pageItem)
        }
    }
}
