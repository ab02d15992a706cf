/*
 * Builds and updates a paged, scrolling row (a PagerRowItem) from a ScrollCellInfo description.
 * diffChildren computes the background, mask, attach-view and child items into a fresh computing
 * item. bindItems then finishes the attach views and installs them on the live row. updateProps
 * copies gaps, margins, paging flags and host callbacks onto the live row. viewSuggestWidth is set
 * before any child is diffed. fullRowHeight is written only when the first child's compute
 * listener fires, and updateProps falls back to it, then to 0, for per-item heights.
 */
package com.dianping.shield.dynamic.diff.cell

import com.dianping.agentsdk.framework.ViewUtils
import com.dianping.picassomodule.widget.scroll.PagerView
import com.dianping.picassomodule.widget.scroll.pager.OnPageSelectedListener
import com.dianping.picassomodule.widget.scroll.pager.PageSelectReason
import com.dianping.shield.component.extensions.pager.PagerRowItem
import com.dianping.shield.dynamic.agent.node.ComputeUnit
import com.dianping.shield.dynamic.agent.node.DynamicDiff
import com.dianping.shield.dynamic.diff.CommonContainerInfoDiffCustom
import com.dianping.shield.dynamic.diff.ScrollEventDiff
import com.dianping.shield.dynamic.diff.view.ExtraViewInfoDiff
import com.dianping.shield.dynamic.diff.view.ScrollCellAttachViewDiff
import com.dianping.shield.dynamic.diff.view.ViewInfoDiff
import com.dianping.shield.dynamic.items.viewitems.DynamicViewItem
import com.dianping.shield.dynamic.model.cell.ScrollCellInfo
import com.dianping.shield.dynamic.model.view.ExtraViewInfo
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType
import com.dianping.shield.dynamic.model.view.ScrollCellAttachViewInfo
import com.dianping.shield.dynamic.model.view.ViewInfo
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.DynamicViewItemsHolderInterface
import com.dianping.shield.dynamic.protocols.ICommonHost
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.utils.DMConstant
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.node.useritem.ViewItem

import kotlin.math.max

import org.json.JSONException
import org.json.JSONObject

/**
 * Uses PagerRowItem as both the computing item and, through casts, the live dynamicRowItem. Every
 * cast of dynamicRowItem to PagerRowItem below relies on that.
 */
class ScrollCellPageModeDiff(hostChassis: DynamicChassisInterface) : CommonContainerInfoDiffCustom<ScrollCellInfo, PagerRowItem>(hostChassis), ScrollEventDiff {

    /**
     * A new empty item is created for each computation, and diffChildren fills it in.
     */
    override fun createComputingItem(): PagerRowItem {
        return PagerRowItem()
    }

    /**
     * Column width in dp from calculateRecommendWidth. It is passed as the suggested width to
     * children and attach views, and injected into attach-view JS context as subViewWidth.
     */
    private var viewSuggestWidth : Int? = null
    /**
     * The four computing* fields hold the items of the item currently being computed. They let the
     * asynchronous compute listener push suggested heights onto them later.
     */
    private var computingNormalItem : ViewItem? = null
    private var computingTriggerItem : ViewItem? = null
    private var computingBgItem : ViewItem? = null
    private var computingMaskItem : ViewItem? = null

    /**
     * Full pager content height in dp. It stays null until the first child's compute listener has
     * run.
     */
    private var fullRowHeight: Int? = null

    override fun diffChildren(newInfo: ScrollCellInfo, computingItem: PagerRowItem, diffResult: ArrayList<ComputeUnit>, suggestWidth: Int?, suggestHeight: Int?) {
        super.diffChildren(newInfo, computingItem, diffResult, suggestWidth, suggestHeight)

        // calculateRecommendWidth below subtracts the content margins, so these are set before it.
        setAutoContentMargin(newInfo.autoContentMargin)
        setContentMarginInfo(newInfo.contentMarginInfo)

        //recommend width
        calculateRecommendWidth(newInfo)

        // Both union variants carry the view info, so they are unwrapped the same way. The
        // background is sized to the whole recycler width, not to a column.
        newInfo.backgroundView?.let {
            val viewInfo = when(it){
                is ExtraViewUnionType.ExtraReusableViewInfo -> it.value
                is ExtraViewUnionType.ExtraViewInfo -> it.value
            }

            diffBgViewItem(viewInfo, computingItem, diffResult, this::createBgMaskItem, getRecyclerViewWidth(), null)
        }
        // Read back after the diff so that the listener later targets the item the diff placed on
        // the computing item.
        computingBgItem = computingItem.backgroundViewItem
        newInfo.maskView?.let {
            val viewInfo = when(it){
                is ExtraViewUnionType.ExtraReusableViewInfo -> it.value
                is ExtraViewUnionType.ExtraViewInfo -> it.value
            }

            diffMaskViewItem(viewInfo, computingItem, diffResult, this::createBgMaskItem, getRecyclerViewWidth(), null)
        }
        computingMaskItem = computingItem.maskViewItem

        // Attach views are diffed before the children, so computingNormalItem and
        // computingTriggerItem are set when the listener is attached.
        diffAttachView(newInfo.attachView, computingItem, diffResult)
        computingNormalItem = computingItem.normalAttachViewItem
        computingTriggerItem = computingItem.triggeredAttachView

        // Children get the column width but no height suggestion; their height comes from their
        // own computed input.
        diffViewInfos(newInfo.children, computingItem, diffResult, this::createChildItem, viewSuggestWidth, null)

        // Only the first child gets the listener, and its input height stands for the height of
        // every cell row. With no children or a non-dynamic first child, fullRowHeight is never
        // set.
        val firstDynamicViewItem = computingItem.viewItems?.firstOrNull() as? DynamicViewItem<*>
        firstDynamicViewItem?.setComputingViewInputListener(object : ComputeViewInputListener {
            override fun onComputeViewInputSuccess(viewItemData: DynamicModuleViewItemData) {
                // compute view content height
                val inputRowCount = newInfo.rowCount ?: 1
                val inputYGap = newInfo.yGap ?: 0
                // Example: rowCount 2, inputHeight 100, yGap 10, verticalMargin 8,
                // verticalContentMargin 4 gives 2*100 + 1*10 + 8 + 4 = 222. max keeps the gap term
                // at 0 when rowCount is 0 or 1. rowCount is not clamped here as it is in
                // updateProps.
                fullRowHeight = (inputRowCount * viewItemData.viewData.inputHeight + (max(inputRowCount - 1, 0) * inputYGap) + verticalMargin + verticalContentMargin)
                // Attach views get one cell's height, while background and mask below get the full
                // row height.
                computingNormalItem?.let {
                    (it as? DynamicViewItem<*>)?.setComputingSuggestHeight(viewItemData.viewData.inputHeight)
                }
                computingTriggerItem?.let {
                    (it as? DynamicViewItem <*>)?.setComputingSuggestHeight(viewItemData.viewData.inputHeight)
                }

                if (fullRowHeight != null) {
                    // bg/mask should be same with pager view item
                    computingBgItem?.let {
                        (it as? DynamicViewItem<*>)?.setComputingSuggestHeight(fullRowHeight)
                    }

                    computingMaskItem?.let {
                        (it as? DynamicViewItem<*>)?.setComputingSuggestHeight(fullRowHeight)
                    }
                }
            }
        })
    }

    /**
     * Runs after the base binding. The computed attach items finish computing and are then copied
     * onto the live row, so they replace the previous attach items. A null item changes nothing.
     */
    override fun bindItems(item: PagerRowItem?) {
        super.bindItems(item)

        item?.let {
            (it.normalAttachViewItem as? DynamicViewItem<*>)?.apply {
                this.onComputingComplete()
                this@ScrollCellPageModeDiff.dynamicRowItem.setNormalAttachViewItem(this)
            }
            (it.triggeredAttachView as? DynamicViewItem<*>)?.apply {
                this.onComputingComplete()
                this@ScrollCellPageModeDiff.dynamicRowItem.setTriggeredAttachViewItem(this)
            }
        }
    }

    override fun updateProps(newInfo: ScrollCellInfo) {
        super.updateProps(newInfo)
        updateExposeProps(newInfo, newInfo, null)
        setScrollEventDispatcher(newInfo, this.dynamicRowItem)

        // The height list is only rebuilt when the live row has view items; otherwise the old list
        // is kept.
        val viewItems = (this.dynamicRowItem as PagerRowItem).viewItems
        viewItems?.let {
            //reset height list
            (this.dynamicRowItem as PagerRowItem).run {
                // The list is cleared first so it always holds exactly one px height per view
                // item, in the same order.
                heightList.clear()
                val defaultMargin = verticalMargin + verticalContentMargin
                it.forEach {
                    // Fallback order is the item's own inputHeight, then fullRowHeight, then 0.
                    // Example: inputHeight 100 with a margin sum of 12 stores dip2px(112).
                    val height = ((it.data as? DynamicModuleViewItemData)?.viewData)?.inputHeight ?: fullRowHeight ?: 0
                    heightList.add(ViewUtils.dip2px(hostChassis.hostContext, (height + defaultMargin)))
                }
            }
        }

        val xGap = newInfo.xGap ?: 0
        val yGap = newInfo.yGap ?: 0
        // Defaults to -1 when the info gives no page index.
        val pageIndex = newInfo.pageIndex ?: -1
        val attachTriggeredCallback = newInfo.onAttachTriggered
        val pageHoverCallback = newInfo.onPageChanged
        val galleryGap = newInfo.galleryGap ?: 0
        // Row and column counts are clamped to at least 1, so getPageCount below never divides by
        // zero.
        val rowCount = max(newInfo.rowCount ?: 1, 1)
        val colCount = max(newInfo.colCount ?: 1, 1)
        val scrollStyle = newInfo.scrollStyle
        val direction = newInfo.scrollDirection
        val scrollEnabled = newInfo.scrollEnabled ?: true
        val autoLoopInterval = newInfo.autoLoopInterval ?: 0
        val triggerDistance = newInfo.attachTriggerDistance ?: 0
        val autoHeight = newInfo.enableAdaptiveCellHeight ?: false

        dynamicRowItem.setXGap(xGap)
        dynamicRowItem.setYGap(yGap)

        dynamicRowItem.setMargin(topMargin, rightMargin, bottomMargin, leftMargin)
        leftMargin

        dynamicRowItem.setPageIndex(pageIndex)

        // attach triggered event
        if (!attachTriggeredCallback.isNullOrBlank()) {
            // Registered only for a non-blank callback name. On bounce-back the host method is
            // called with an empty JSON object.
            dynamicRowItem.setAttachedStatusChangedListener(object : PagerView.OnBouncyBackListener {
                override fun onBouncyBack() {
                    (this@ScrollCellPageModeDiff.hostChassis as? ICommonHost)?.callMethod(attachTriggeredCallback, JSONObject())
                }
            })
        }

        if (!newInfo.attachView?.onAttachStatusChanged.isNullOrBlank()) {
            // Sends {"triggered": isInShow} whenever the attach view is shown or hidden. newInfo
            // is captured, so the callback name is read from this update's info.
            dynamicRowItem.setOnTriggerStatusChangeListener(object : PagerView.OnTriggerStatusChangeListener {
                override fun triggerStatusChange(isInShow: Boolean) {
                    val msg = JSONObject()
                    try {
                        msg.put("triggered", isInShow)
                    } catch (e: JSONException) { }
                    newInfo.attachView?.onAttachStatusChanged?.let {
                        (this@ScrollCellPageModeDiff.hostChassis as? ICommonHost)?.callMethod(it, msg)
                    }
                }
            })
        }

        if (!pageHoverCallback.isNullOrBlank()) {
            // The listener reports the current page index, the page total and the selection reason
            // as an enum ordinal.
            dynamicRowItem.setOnPageSelectedListener(object : OnPageSelectedListener {
                override fun onPageSelected(index: Int, byUser: PageSelectReason) {
                    val msg = JSONObject()
                    try {
                        msg.put("current", index)
                        // The total is computed when the event fires, from the live item count at
                        // that moment. Example: 7 items on a 2x2 page gives 2 pages.
                        msg.put("total", getPageCount((this@ScrollCellPageModeDiff.dynamicRowItem as PagerRowItem).viewItems?.size ?: 0, rowCount, colCount))
                        msg.put("reason", byUser.ordinal)
                    } catch (e: JSONException) { }
                    (this@ScrollCellPageModeDiff.hostChassis as? ICommonHost)?.callMethod(pageHoverCallback, msg)
                }
            })
        }

        dynamicRowItem.setRowCount(rowCount)
        dynamicRowItem.setColCount(colCount)
        // GalleryLoopPage sets both loop here and gallery below. LoopPage sets only loop, and
        // GalleryPage sets only gallery.
        dynamicRowItem.setIsLoop(scrollStyle == DMConstant.ScrollStyle.LoopPage.ordinal || scrollStyle == DMConstant.ScrollStyle.GalleryLoopPage.ordinal)
        // A null direction counts as not vertical.
        dynamicRowItem.setIsVertical(direction != null && direction == DMConstant.ScrollDirection.Vertical.ordinal)
        dynamicRowItem.setIsGallery(scrollStyle == DMConstant.ScrollStyle.GalleryPage.ordinal || scrollStyle == DMConstant.ScrollStyle.GalleryLoopPage.ordinal)
        dynamicRowItem.setGalleryGap(galleryGap)
        dynamicRowItem.setScrollEnabled(scrollEnabled)
        dynamicRowItem.setAutoLoopInterval(autoLoopInterval)
        dynamicRowItem.setTriggerDistance(triggerDistance)
        dynamicRowItem.setAutoHeight(autoHeight)

        (dynamicRowItem as PagerRowItem).run { 
            // Content margins are passed separately as extra margins, in addition to the outer
            // margins from setMargin.
            extraMarginTop = topContentMargin
            extraMarginRight = rightContentMargin
            extraMarginBottom = bottomContentMargin
            extraMarginLeft = leftContentMargin
        }
    }

    /**
     * Ceiling division by items per page. Example: 7 items at 4 per page leaves remainder 3, so 1
     * + 1 = 2; 8 items give 2; 0 items give 0. pageItemCount must be positive.
     */
    private fun getPageCount(allCount: Int, rowCount: Int, colCount: Int): Int {
        val pageItemCount = rowCount * colCount
        return if (allCount % pageItemCount == 0) allCount / pageItemCount else allCount / pageItemCount + 1
    }

    /**
     * The three factories ignore their argument. Each returns a new item wrapping a diff bound to
     * the host chassis, and they are passed as method references to the shared diff helpers.
     */
    private fun createChildItem(viewInfo: ViewInfo): DynamicViewItem<ViewInfo> {
        return DynamicViewItem(ViewInfoDiff(hostChassis))
    }

    private fun createBgMaskItem(viewInfo: ExtraViewInfo): DynamicViewItem<ExtraViewInfo> {
        return DynamicViewItem(ExtraViewInfoDiff(hostChassis))
    }

    private fun createAttachItem(viewInfo: ScrollCellAttachViewInfo): DynamicViewItem<ScrollCellAttachViewInfo> {
        return DynamicViewItem(ScrollCellAttachViewDiff(hostChassis))
    }

    /**
     * Does nothing when there is no attach view. Otherwise it builds the normal attach item and,
     * unless the view type excludes it, a second triggered-state item.
     */
    private fun diffAttachView(viewInfo: ScrollCellAttachViewInfo?, computingItem: PagerRowItem, diffResult: ArrayList<ComputeUnit>){
        viewInfo?.let{
            val subviewWidth = viewSuggestWidth
            // An item already on the live row with the same identifier (normal or triggered) is
            // reused; otherwise a new one is created.
            val attachViewDiff = if (it.identifier != null) (mappingTriggerViewFun(it.identifier!!)
                    ?: createAttachItem(viewInfo)) else (createAttachItem(viewInfo))
            (attachViewDiff as DynamicDiff<ScrollCellAttachViewInfo>).diff(it, diffResult, subviewWidth, null)
            val attachViewItem = (attachViewDiff as? ViewItem)
            (attachViewItem as? DynamicViewItem<*>)?.viewDiffProxy?.computingViewItemData?.apply {
               // Attach views are placed in the second compute step.
               computePriority = DMConstant.VCViewComputeStep.Second.ordinal
            }

            // inject triggered state into js context
            setAttachViewTriggered(attachViewItem, it, false)

            // The normal item gets triggered=false injected; the triggered copy below gets true.
            computingItem.setNormalAttachViewItem(attachViewItem)

            // MRNView and PicassoVCImportedView get no triggered copy; every other view type does.
            if (needTriggerViewItem(it)) {
                val triggerIdentifier: CharSequence? = it.identifier
                val currentTriggerItem = (this.dynamicRowItem as PagerRowItem).triggeredAttachView as? DynamicDiff<ScrollCellAttachViewInfo>
                // The triggered copy is reused only when the identifier matches the live triggered
                // item. It does not consult the normal item, unlike mappingTriggerViewFun.
                val triggerViewDiff = if (triggerIdentifier != null && triggerIdentifier == (currentTriggerItem as? DynamicDiff<*>)?.id) (currentTriggerItem
                        ?: createAttachItem(viewInfo)) else (createAttachItem(viewInfo))
                (triggerViewDiff as DynamicDiff<ScrollCellAttachViewInfo>).diff(it, diffResult, subviewWidth, null)
                val triggerViewItem = (triggerViewDiff as? ViewItem)

                (triggerViewItem as? DynamicViewItem<*>)?.viewDiffProxy?.computingViewItemData?.apply {
                    computePriority = DMConstant.VCViewComputeStep.Second.ordinal
                }

                // inject triggered state into js context
                setAttachViewTriggered(triggerViewItem, it, true)
                computingItem.setTriggeredAttachViewItem(triggerViewItem)
            }
        }
    }

    /**
     * Builds the JS context handed to one attach item.
     */
    private fun setAttachViewTriggered(viewItem: ViewItem?, viewInfo: ScrollCellAttachViewInfo, isTriggered: Boolean){
        var finalJSContextWithTriggered = viewInfo.context
        try {
            finalJSContextWithTriggered = finalJSContextWithTriggered?.let {
                // Rebuilding from the string gives each item its own JSON object, so the info's
                // context is not mutated. A null context starts as an empty object. Example:
                // {"a":1} becomes {"a":1,"triggered":true,"subViewWidth":160}.
                JSONObject(it.toString())
            } ?: JSONObject()
            finalJSContextWithTriggered.put("triggered", isTriggered)
            // With org.json, putting a null viewSuggestWidth removes the subViewWidth key instead
            // of storing it.
            finalJSContextWithTriggered.put("subViewWidth", viewSuggestWidth)
        } catch (e: JSONException) { }

        (viewItem as? DynamicViewItem<*>)?.viewDiffProxy?.computingViewItemData?.apply {
            // A JSONException is swallowed, and whatever object was built so far is still
            // injected.
            jsContextInject = finalJSContextWithTriggered
        }
    }

    private fun needTriggerViewItem(viewInfo: ScrollCellAttachViewInfo): Boolean {
        // viewType is used as an ordinal index into DynamicModuleViewType, and a null viewType
        // uses index 3.
        return when(DMConstant.DynamicModuleViewType.values()[viewInfo.viewType ?: 3]) {
            DMConstant.DynamicModuleViewType.MRNView, DMConstant.DynamicModuleViewType.PicassoVCImportedView -> false
            else -> true
        }
    }

    /**
     * Example: a 1080px recycler at density 3 is 360dp. With horizontal margins totalling 30, 2
     * columns and xGap 10, the extra space is 40, leaving 320 and a width of 160 per column.
     * Integer division truncates.
     */
    private fun calculateRecommendWidth(cellInfo: ScrollCellInfo) {
        val colGap = cellInfo.xGap?:0
        var col = cellInfo.colCount?:1
        // A zero or negative column count is treated as 1.
        if (col <= 0) col = 1

        val extraSpace = (horizontalMargin + horizontalContentMargin) + (col - 1) * colGap
        val widthWithoutMarginDIP = ViewUtils.px2dip(hostChassis.hostContext, DMViewUtils.getRecyclerWidth(hostChassis)) - extraSpace
        viewSuggestWidth = widthWithoutMarginDIP/col
    }

    /**
     * Recycler width in dp, used to size the background and mask.
     */
    private fun getRecyclerViewWidth(): Int {
        return ViewUtils.px2dip(hostChassis.hostContext, DMViewUtils.getRecyclerWidth(hostChassis))
    }

    /**
     * Checks the live normal attach item first, then the triggered one, and returns null when
     * neither id matches.
     */
    private fun mappingTriggerViewFun(identifier: CharSequence): DynamicDiff<ScrollCellAttachViewInfo>? {
        return if (identifier == ((this.dynamicRowItem as PagerRowItem).normalAttachViewItem as? DynamicDiff<*>)?.id) {
            (this.dynamicRowItem as PagerRowItem).normalAttachViewItem as? DynamicDiff<ScrollCellAttachViewInfo>
        } else if (identifier == ((this.dynamicRowItem as PagerRowItem).triggeredAttachView as? DynamicDiff<*>)?.id) {
            (this.dynamicRowItem as PagerRowItem).triggeredAttachView as? DynamicDiff<ScrollCellAttachViewInfo>
        } else null
    }

    /**
     * Search order is the base lookup, then the normal attach view, then the triggered attach
     * view. The result is null if none of them finds the identifier.
     */
    override fun findPicassoViewItemByIdentifier(identifier: String): IDynamicModuleViewItem? {
        var result = super.findPicassoViewItemByIdentifier(identifier)
        if(result == null){
            result = ((this.dynamicRowItem as PagerRowItem).normalAttachViewItem as? DynamicViewItemsHolderInterface)?.findPicassoViewItemByIdentifier(identifier)
        }
        if(result != null){
            return result
        }else{
            return (this.dynamicRowItem as PagerRowItem).triggeredAttachView?.let {
                (it as? DynamicViewItemsHolderInterface)?.findPicassoViewItemByIdentifier(identifier)
            }
        }
    }
}
