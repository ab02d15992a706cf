/*
 * Diffs the slide bar part of a tab row from its "slideBarViewInfo" object and, once computing
 * ends, builds a wrapper view for it and gives the tab row a new slide bar info. diff stages a
 * view item in computingViewItem, reusing the current one only when the new identifier equals the
 * current id. onComputingComplete then promotes the staged item to viewItem and clears the stage.
 * diff has to run before onComputingComplete, or the row's slide bar info is only cleared.
 */
package com.dianping.shield.dynamic.items.rowitems.tab

import com.dianping.picassomodule.widget.tab.SlideBarViewInfo
import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.agent.node.ComputeUnit
import com.dianping.shield.dynamic.agent.node.DynamicDiff
import com.dianping.shield.dynamic.items.paintingcallback.DynamicWrapperView
import com.dianping.shield.dynamic.items.viewitems.DynamicViewItem
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import org.json.JSONObject

class TabSlideBarViewDiff(private var hostAgent: DynamicAgent,
                          private var tabRowItem: DynamicTabRowItem,
                          private var tabWidth: Int)
    : DynamicDiff {

    private var viewItem: DynamicViewItem? = null

    private var computingViewItem: DynamicViewItem? = null

    private var dynamicWrapperView: DynamicWrapperView? = null

    override fun findPicassoViewItemByIdentifier(identifier: String): IDynamicModuleViewItem? {
        return mappingFunc(identifier) as? IDynamicModuleViewItem
    }

    override fun getId(): String? {
        return (viewItem?.data as? DynamicModuleViewItemData)?.identifier
    }

    override fun diff(newInfo: JSONObject, diffResult: ArrayList<ComputeUnit>) {
        // Cleared first so that a missing slideBarViewInfo leaves nothing staged, and the next
        // onComputingComplete removes the slide bar.
        computingViewItem = null
        val slideBarNewInfo = newInfo.optJSONObject("slideBarViewInfo") ?: return

        // A blank identifier becomes null, so no reuse is tried and a new view item is always
        // built.
        val identifierNewInfo = slideBarNewInfo.optString("identifier").let { it ->
            if (it.isBlank()) {
                null
            } else {
                it
            }
        }
        val slideBarViewItem = if(identifierNewInfo != null) {
            mappingFunc(identifierNewInfo) ?: DynamicViewItem(hostAgent, slideBarNewInfo)
        } else {
            DynamicViewItem(hostAgent, slideBarNewInfo)
        }
        slideBarViewItem.diff(slideBarNewInfo, diffResult)
        computingViewItem = slideBarViewItem as? DynamicViewItem
        // Suggests the tab width and the default height of 4 before computing runs.
        computingViewItem?.setSuggestSize(tabWidth, DEFAULT_SLIDE_BAR_HEIGHT)
    }

    /**
     * Matches only this diff's own id, so at most the current view item is ever reused.
     */
    private fun mappingFunc(it: CharSequence): DynamicDiff? {
        return if (it == id) {
            viewItem
        } else {
            null
        }
    }

    override fun onComputingComplete() {
        tabRowItem.slideBarViewInfo = null
        /**
         * 需要先拿到宽高再创建View...
         */
        dynamicWrapperView = null
        computingViewItem?.let {
            it.onComputingComplete()
            viewItem = computingViewItem
            dynamicWrapperView = DynamicWrapperView(hostAgent.context)
            dynamicWrapperView?.paintInput(hostAgent, it.data as? DynamicModuleViewItemData)

            /**
             * 容错取上屏宽度
             */
            val width = (it.data as? DynamicModuleViewItemData)?.viewData?.let { viewData ->
                if (viewData.inputWidth != 0) viewData.inputWidth else tabWidth
            } ?: tabWidth

            // Height falls back to 4 only when data or viewData is missing; an inputHeight of 0 is
            // passed on as 0.
            tabRowItem.slideBarViewInfo = SlideBarViewInfo(dynamicWrapperView,
                    (it.data as? DynamicModuleViewItemData)?.viewData?.inputHeight
                            ?: DEFAULT_SLIDE_BAR_HEIGHT, width)
            computingViewItem = null
        }
    }

    companion object {
        private const val DEFAULT_SLIDE_BAR_HEIGHT = 4
    }
}
