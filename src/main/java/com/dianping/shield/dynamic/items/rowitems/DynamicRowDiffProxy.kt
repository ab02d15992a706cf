/*
 * Keeps a live RowItem in step with a JSON cell description through two phases. diff builds a
 * fresh computing row item from the new JSON, reusing committed child, background, mask and hover
 * items whose identifiers match, and collects ComputeUnits into the shared list.
 * onComputingComplete then clears the live dynamicRowItem, moves the computed children onto it and
 * applies row settings: hover, dividers, exposure, move status and container styling.
 * computingCellInfo and computingRowItem exist only between those two calls, dynamicRowItem must
 * be assigned before either runs, and each phase is also forwarded to dynamicRowItem when it is
 * itself a DynamicDiffProxy.
 */
package com.dianping.shield.dynamic.items.rowitems

import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.text.TextUtils

import com.dianping.agentsdk.agent.HoloAgent
import com.dianping.agentsdk.framework.ViewUtils
import com.dianping.dppos.R
import com.dianping.shield.component.extensions.common.CommonContainerRowItem
import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.agent.node.ComputeUnit
import com.dianping.shield.dynamic.agent.node.DynamicDiff
import com.dianping.shield.dynamic.agent.node.DynamicDiffProxy
import com.dianping.shield.dynamic.items.paintingcallback.DynamicPaitingInterface
import com.dianping.shield.dynamic.items.paintingcallback.DynamicViewPaintingCallback
import com.dianping.shield.dynamic.items.paintingcallback.DynamicWrapperView
import com.dianping.shield.dynamic.items.rowitems.waterfall.DynamicWaterfallRowItem
import com.dianping.shield.dynamic.items.viewitems.DynamicFloatViewItem
import com.dianping.shield.dynamic.items.viewitems.DynamicViewItem
import com.dianping.shield.dynamic.objects.DynamicModuleMargin
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData
import com.dianping.shield.dynamic.protocols.DynamicModuleMarginInterface
import com.dianping.shield.dynamic.protocols.DynamicViewItemsHolderInterface
import com.dianping.shield.dynamic.protocols.ICommonHost
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.utils.DMConstant
import com.dianping.shield.dynamic.utils.DMUtils
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.dynamic.utils.DividerUtil
import com.dianping.shield.entity.CellType
import com.dianping.shield.entity.ExposeScope
import com.dianping.shield.entity.ScrollDirection
import com.dianping.shield.entity.ViewExtraInfo
import com.dianping.shield.node.adapter.ShieldViewHolder
import com.dianping.shield.node.cellnode.NodePath
import com.dianping.shield.node.itemcallbacks.ExposeCallback
import com.dianping.shield.node.itemcallbacks.MoveStatusCallback
import com.dianping.shield.node.useritem.BottomInfo
import com.dianping.shield.node.useritem.DividerStyle
import com.dianping.shield.node.useritem.ExposeInfo
import com.dianping.shield.node.useritem.HoverState
import com.dianping.shield.node.useritem.MoveStatusInfo
import com.dianping.shield.node.useritem.RowItem
import com.dianping.shield.node.useritem.TopInfo
import com.dianping.shield.node.useritem.ViewItem

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * createRowItem is called once per diff to make the computing row item. createViewItem builds each
 * viewInfos child that has no reusable match and defaults to DynamicViewItem; background and mask
 * items instead always come from dynamicViewItem.
 */
class DynamicRowDiffProxy(private var dynamicAgent: DynamicAgent,
                          private val createRowItem: () -> RowItem,
                          private val createViewItem: (JSONObject) -> DynamicDiff = { DynamicViewItem(dynamicAgent, it) }
) : DynamicDiff, DynamicModuleMarginInterface {

    // This is the live row item shown by the list. It must be assigned before diff,
    // onComputingComplete or findPicassoViewItemByIdentifier run, otherwise the lateinit access
    // throws.
    lateinit var dynamicRowItem: RowItem

    // marginInfo and autoMargin are refreshed from the new JSON in prepareDiff, so they change at
    // diff time, before the computation completes.
    override var marginInfo: JSONObject? = null
    override var autoMargin = false
    // This is read from the agent on every access, not cached, so it always matches the agent's
    // current cell margin.
    override val autoLeftMargin: Int
        get() {
            return dynamicAgent.leftCellMargin
        }
    override val autoRightMargin: Int
        get() {
            return dynamicAgent.rightCellMargin
        }

    // identifier is only updated in updateProps after completion, so during a diff this still
    // reports the previous cell's id.
    override val id: String?
        get() {
            return identifier
        }

    private var identifier: String? = null
    // First assigned in updateProps. afterComplete reads it, so a first onComputingComplete that
    // follows no diff would throw.
    private lateinit var cellInfo: JSONObject
    // Non-null only from prepareDiff until afterComplete resets it.
    private var computingCellInfo: JSONObject? = null
    // Maps identifiers of committed child items to those items. It is rebuilt in bindViewItems and
    // read by mappingViewItem during the next diff, so a child that keeps its identifier keeps its
    // instance.
    private val viewIdMap: HashMap<String, ViewItem> = hashMapOf()

    // A new instance is created per diff. It receives the children during diff and is emptied into
    // dynamicRowItem during completion.
    private var computingRowItem: RowItem? = null

    // prepareDiff must run first because it creates computingRowItem, which the following steps
    // fill. afterDiff runs last so a nested proxy sees the fully built computing item.
    override fun diff(newInfo: JSONObject, diffResult: ArrayList<ComputeUnit>) {
        prepareDiff(newInfo)
        diffViewInfos(diffResult)
        diffBgMaskViewItem(newInfo, diffResult)
        diffHoverViewItem(diffResult)
        afterDiff(newInfo, diffResult)
    }

    // resetProps clears the live item before the children are re-added. afterComplete runs last
    // because it reads computingRowItem before nulling it together with computingCellInfo.
    override fun onComputingComplete() {
        resetProps()
        bindViewItems()
        bindBgMaskViewItems()
        bindHoverViewItem()
        afterComplete()
    }

    // Searches the row's own children first, then the background item's holder, then the mask's.
    // Returns null when none of them knows the identifier.
    override fun findPicassoViewItemByIdentifier(identifier: String): IDynamicModuleViewItem? {
        var result: IDynamicModuleViewItem? = viewIdMap[identifier] as? IDynamicModuleViewItem
        if (result == null) {
            result = ((dynamicRowItem as? CommonContainerRowItem)?.backgroundViewItem as? DynamicViewItemsHolderInterface)?.findPicassoViewItemByIdentifier(identifier)
        }
        if (result != null) {
            return result
        } else {
            return ((dynamicRowItem as? CommonContainerRowItem)?.maskViewItem as? DynamicViewItemsHolderInterface)?.findPicassoViewItemByIdentifier(identifier)
        }
    }

    // Missing margin keys default to 0. For example, contentMarginInfo {"leftMargin":12} gives
    // left 12 with top, right and bottom 0, so getExtraHorizontalMargin returns 12.
    private fun prepareDiff(computingCellInfo: JSONObject) {
        this.computingCellInfo = computingCellInfo
        this.marginInfo = this.computingCellInfo?.optJSONObject("marginInfo")
        this.autoMargin = this.computingCellInfo?.optBoolean("autoMargin", false) ?: false
        val contentMargin = this.computingCellInfo?.optJSONObject("contentMarginInfo")
        val margin = DynamicModuleMargin()
        margin.left = contentMargin?.optInt("leftMargin", 0) ?: 0
        margin.right = contentMargin?.optInt("rightMargin", 0) ?: 0
        margin.top = contentMargin?.optInt("topMargin", 0) ?: 0
        margin.bottom = contentMargin?.optInt("bottomMargin", 0) ?: 0
        this.extraMarginInfo = margin
        this.computingRowItem = createRowItem()
        (dynamicRowItem as? DynamicDiffProxy)?.prepareDiff(computingCellInfo)
    }

    // Lets a nested proxy add its own compute units against the same JSON and computing item.
    private fun afterDiff(json: JSONObject, list: ArrayList<ComputeUnit>) {
        (dynamicRowItem as? DynamicDiffProxy)?.diffExtra(json, list, computingRowItem)
    }

    // updateProps has to run before bindExtra because it is what moves computingCellInfo into
    // cellInfo.
    private fun afterComplete() {
        updateProps()
        (dynamicRowItem as? DynamicDiffProxy)?.bindExtra(cellInfo, computingRowItem)
        computingCellInfo = null
        computingRowItem = null
    }

    // When no diff preceded completion, computingCellInfo is null and the previous cellInfo is
    // applied again.
    private fun updateProps() {
        this.computingCellInfo?.let {
            cellInfo = it
        }
        // The null fallback leaves identifier null, not empty, when the key is absent.
        identifier = cellInfo.optString("identifier", null)
        updateTopBottomInfoProps(cellInfo)
        updateDividerProps(cellInfo)
        updateExposeProps(cellInfo)
        setRowMoveStatusCallback(cellInfo)
        updateContainerRowProps(cellInfo)
    }

    private fun resetProps() {
        dynamicRowItem.clear()
    }

    // Acts only when the computing item is a CommonContainerRowItem and the background or mask is
    // a DynamicViewItem. Each one is finished and then handed to the live item.
    private fun bindBgMaskViewItems() {
        (computingRowItem as? CommonContainerRowItem)?.let {
            var backgroundViewItem = it.backgroundViewItem as? DynamicViewItem
            backgroundViewItem?.let {
                backgroundViewItem.onComputingComplete()
                (dynamicRowItem as? CommonContainerRowItem)?.setBackgroundViewItem(backgroundViewItem)
            }
            var maskViewItem = it.maskViewItem as? DynamicViewItem
            maskViewItem?.let {
                maskViewItem.onComputingComplete()
                (dynamicRowItem as? CommonContainerRowItem)?.setMaskViewItem(maskViewItem)
            }
        }
    }

    // The map is cleared only when a computing item exists. Each DynamicDiff child is finished and
    // registered under its id, so with duplicate ids the later child wins. Its data index is its
    // position in the computing list, and children are appended in that order.
    private fun bindViewItems() {
        computingRowItem?.let {
            viewIdMap.clear()
            it.viewItems?.forEachIndexed { index, item ->
                if (item is DynamicDiff) {
                    item.onComputingComplete()
                    item.id?.let {
                        viewIdMap[it] = item
                    }
                }
                (item.data as? DynamicModuleViewItemData)?.let {
                    it.index = index
                }
                dynamicRowItem?.addViewItem(item)
            }
        }
    }

    // Null or empty entries are skipped and never added, so indexes stamped later count only the
    // added children. For example, [A, {}, B] gives A index 0 and B index 1.
    private fun diffViewInfos(list: ArrayList<ComputeUnit>) {
        val viewInfos = computingCellInfo?.optJSONArray("viewInfos")
        viewInfos?.length()?.let { length ->
            for (index in 0..length - 1) {
                if (viewInfos.optJSONObject(index) != null && viewInfos.optJSONObject(index).length() != 0) {
                    viewInfos.optJSONObject(index)?.let { viewInfoJSON ->
                        val identifier = viewInfoJSON.optString("identifier")
                        // A blank or missing identifier always produces a new item. A non-blank
                        // one reuses the committed child registered under it.
                        val dynamicDiff = if (identifier?.isNotBlank() ?: false) {
                            (mappingViewItem(identifier) ?: createViewItem(viewInfoJSON)) ?: createViewItem(viewInfoJSON)
                        } else {
                            createViewItem(viewInfoJSON)
                        }
                        // The child appends its own compute units to the shared list, so the order
                        // of children is also the order of their units.
                        dynamicDiff.diff(viewInfoJSON, list)
                        computingRowItem?.addViewItem(dynamicDiff as? ViewItem)
                    }
                }
            }
        }
    }

    // The cast to Map<*, *> allows a CharSequence key. The lookup still compares with equals
    // against String keys.
    fun mappingViewItem(id: CharSequence): DynamicDiff? {
        return (viewIdMap as Map<*, *>)[id] as? DynamicDiff
    }

    // Always builds a DynamicViewItem, regardless of the createViewItem passed to the constructor.
    fun dynamicViewItem(jsonObject: JSONObject): DynamicDiff {
        return DynamicViewItem(dynamicAgent, jsonObject)
    }

    // Runs only when hoverViewInfo is present and is a JSON object. The resulting item becomes the
    // computing item's float view item.
    private fun diffHoverViewItem(list: ArrayList<ComputeUnit>) {
        if (computingCellInfo?.has("hoverViewInfo") == true) {
            (computingCellInfo?.optJSONObject("hoverViewInfo"))?.let { hoverJSON ->
                computingRowItem?.let { computingRowItem ->
                    val identifier = hoverJSON.optString("identifier")
                    val dynamicDiff = if (identifier?.isNotBlank() ?: false) {
                        (createHoverViewItem(hoverJSON) ?: createHoverViewItem(hoverJSON)) ?: createHoverViewItem(hoverJSON)
                    } else {
                        createHoverViewItem(hoverJSON)
                    }
                    dynamicDiff.diff(hoverJSON, list)
                    computingRowItem.floatViewItem = dynamicDiff as DynamicFloatViewItem
                }
            }
        }
    }

    // Reuses the live float item only when the nested viewInfo.identifier equals its id. For
    // example, a live id "h1" with a new "h1" re-diffs the same instance, while "h2", a missing
    // viewInfo or no live float item all produce a new DynamicFloatViewItem.
    private fun createHoverViewItem(hoverJSON: JSONObject): DynamicDiff {
        val floatViewItem = (dynamicRowItem.floatViewItem as? DynamicFloatViewItem)
        var dynamicDiff: DynamicDiff? = null
        if (floatViewItem != null) {
            (hoverJSON.optJSONObject("viewInfo"))?.let { info ->
                info.optString("identifier", null)?.let {
                    // reuse the current hover item when its identifier is unchanged
                    if (floatViewItem.id == it) {
                        dynamicDiff = dynamicRowItem.floatViewItem as DynamicDiff
                    } else {
                        dynamicDiff = DynamicFloatViewItem(dynamicAgent, hoverJSON, dynamicAgent)
                    }
                }
            }
            if (dynamicDiff != null) {
                return dynamicDiff!!
            }
        }
        return DynamicFloatViewItem(dynamicAgent, hoverJSON, dynamicAgent)
    }

    // Clearing first means a cell whose new JSON has no hoverViewInfo ends up with no hover item.
    // The computing reference is dropped once the item has moved.
    private fun bindHoverViewItem() {
        dynamicRowItem.floatViewItem = null
        computingRowItem?.floatViewItem?.let {
            dynamicRowItem.floatViewItem = it
            (dynamicRowItem.floatViewItem as? DynamicDiff)?.onComputingComplete()
            computingRowItem?.floatViewItem = null
        }
    }

    // Needs userInteractionEnabled true plus a non-empty didSelectCallback or jumpUrl. For
    // example, {"userInteractionEnabled":true,"jumpUrl":""} gives false.
    private fun needSetClickListener(json: JSONObject): Boolean {
        return json.optBoolean("userInteractionEnabled", false) && (!(json.optString("didSelectCallback").isNullOrEmpty()) || !(json.optString("jumpUrl").isNullOrEmpty()))
    }

    // Compares against the live background first, then the live mask. A background JSON whose
    // identifier equals the current mask's id therefore reuses the mask instance.
    private fun bgMaskMappingFun(it: String): DynamicDiff? {
        return if (it == ((dynamicRowItem as? CommonContainerRowItem)?.backgroundViewItem as? DynamicDiff)?.id) {
            ((dynamicRowItem as? CommonContainerRowItem)?.backgroundViewItem as? DynamicDiff)
        } else {
            if (it == ((dynamicRowItem as? CommonContainerRowItem)?.maskViewItem as? DynamicDiff)?.id) {
                ((dynamicRowItem as? CommonContainerRowItem)?.maskViewItem as? DynamicDiff)
            } else {
                null
            }
        }
    }

    // Background and mask follow the same steps: reuse or create the item, diff it, wire click
    // handling, mark its compute step and attach it to the computing container.
    private fun diffBgMaskViewItem(json: JSONObject?, list: ArrayList<ComputeUnit>) {
        if (json != null) {
            var backgroundViewJSON: JSONObject? = json.optJSONObject("backgroundViewInfo")
            var maskViewJSON: JSONObject? = json.optJSONObject("maskViewInfo")

            if (backgroundViewJSON != null) {
                // Computed at diff time and captured by the painting callback, so clickability
                // follows the JSON of the latest diff for this item.
                var clickable = needSetClickListener(backgroundViewJSON)
                val identifier = backgroundViewJSON.optString("identifier")
                val dynamicDiff = if (identifier?.isNotBlank() ?: false) {
                    (bgMaskMappingFun(identifier) ?: dynamicViewItem(backgroundViewJSON)) ?: dynamicViewItem(backgroundViewJSON)
                } else {
                    dynamicViewItem(backgroundViewJSON)
                }
                dynamicDiff.diff(backgroundViewJSON, list)
                val item = dynamicDiff as? DynamicViewItem
                // Once the view is painted, a click on its inner view is forwarded to the item's
                // clickCallback with the raw data and node path. The listener is set only when
                // clickable.
                item?.viewPaintingCallback = DynamicViewPaintingCallback(dynamicAgent, object : DynamicPaitingInterface {
                    override fun onPaintingInputComplete(viewHolder: ShieldViewHolder, rawData: Any?, path: NodePath?) {
                        val data = rawData as? DynamicModuleViewItemData
                        data?.let { data ->
                            if (clickable) {
                                (viewHolder.itemView as? DynamicWrapperView)?.dynamicInnerView(data)?.let {
                                    it.setOnClickListener {
                                        item?.clickCallback?.apply {
                                            onViewClicked(it, rawData, path)
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                // The computing data is set to compute step Second before the item is attached as
                // the computing container's background.
                item?.apply {
                    (item as? DynamicViewItem)?.apply {
                        (computingViewItemData)?.apply {
                            computeStep = DMConstant.VCViewComputeStep.Second
                        }
                    }
                    ((computingRowItem as? CommonContainerRowItem)?.setBackgroundViewItem(item))
                }
            }
            // Same steps as the background branch, but the result is attached as the mask item.
            if (maskViewJSON != null) {
                var clickable = needSetClickListener(maskViewJSON)
                val identifier = maskViewJSON.optString("identifier")
                val dynamicDiff = if (identifier?.isNotBlank() ?: false) {
                    (bgMaskMappingFun(identifier) ?: dynamicViewItem(maskViewJSON)) ?: dynamicViewItem(maskViewJSON)
                } else {
                    dynamicViewItem(maskViewJSON)
                }
                dynamicDiff.diff(maskViewJSON, list)
                val item = dynamicDiff as? DynamicViewItem
                item?.viewPaintingCallback = DynamicViewPaintingCallback(dynamicAgent, object : DynamicPaitingInterface {
                    override fun onPaintingInputComplete(viewHolder: ShieldViewHolder, rawData: Any?, path: NodePath?) {
                        val data = rawData as? DynamicModuleViewItemData
                        data?.let { data ->
                            if (clickable) {
                                (viewHolder.itemView as? DynamicWrapperView)?.dynamicInnerView(data)?.let {
                                    it.setOnClickListener {
                                        item?.clickCallback?.apply {
                                            onViewClicked(it, rawData, path)
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                item?.apply {
                    (item as? DynamicViewItem)?.apply {
                        (computingViewItemData)?.apply {
                            computeStep = DMConstant.VCViewComputeStep.Second
                        }
                    }
                    ((computingRowItem as? CommonContainerRowItem)?.setMaskViewItem(item))
                }
            }
        }
    }

    // Returns 0 until the first prepareDiff has built extraMarginInfo.
    fun getExtraMarginTop(): Int {
        return extraMarginInfo?.top ?: 0
    }

    fun getExtraMarginBottom(): Int {
        return extraMarginInfo?.bottom ?: 0
    }

    fun getExtraMarginLeft(): Int {
        return extraMarginInfo?.left ?: 0
    }

    fun getExtraMarginRight(): Int {
        return extraMarginInfo?.right ?: 0
    }

    fun getExtraHorizontalMargin(): Int {
        return getExtraMarginLeft() + getExtraMarginRight()
    }

    fun getExtraVerticalMargin(): Int {
        return getExtraMarginTop() + getExtraMarginBottom()
    }

    // Rebuilt in each prepareDiff from contentMarginInfo.
    private var extraMarginInfo: DynamicModuleMargin? = null

    // Reads the computing item, so this has an effect only between diff and completion.
    fun setBgMaskSuggestHeight(suggestHeight: Int) {
        val backgroundViewItem = (computingRowItem as? CommonContainerRowItem)?.backgroundViewItem as? DynamicViewItem
        val maskViewItem = (computingRowItem as? CommonContainerRowItem)?.maskViewItem as? DynamicViewItem
        setBgMaskSuggestHeightByFixedMargin(backgroundViewItem, suggestHeight)
        setBgMaskSuggestHeightByFixedMargin(maskViewItem, suggestHeight)
    }

    // Width is the recycler width converted from px to dp, and the fixed margins are subtracted
    // from both sizes. For example, a width of 360, a suggested height of 100 and fixedMarginInfo
    // {10,10,5,5} give 340 by 90. Only the height is clamped at 0.
    private fun setBgMaskSuggestHeightByFixedMargin(item: DynamicViewItem?, suggestHeight: Int) {
        item?.let {
            var tmpSuggestHeight = suggestHeight
            var width = ViewUtils.px2dip(dynamicAgent.context, DMViewUtils.getRecyclerWidth((dynamicAgent as HoloAgent))).toInt()
            val fixedMarginInfo = it.viewInfo.optJSONObject("fixedMarginInfo")
            fixedMarginInfo?.also {
                tmpSuggestHeight -= it.optInt("topMargin", 0)
                tmpSuggestHeight -= it.optInt("bottomMargin", 0)
                width -= it.optInt("leftMargin", 0)
                width -= it.optInt("rightMargin", 0)
            }
            tmpSuggestHeight = if (tmpSuggestHeight < 0) 0 else tmpSuggestHeight
            // When computing data exists, the size is also pushed through setSuggestSize in
            // addition to the separate width and height setters.
            if (it.computingViewItemData != null) {
                it.setSuggestSize(width, tmpSuggestHeight)
                it.setSuggestWidth(width)
                it.setSuggestHeight(tmpSuggestHeight)
            } else {
                it.setSuggestWidth(width)
                it.setSuggestHeight(tmpSuggestHeight)
            }
        }
    }

    // enableHover or the hover-top type builds a TopInfo; otherwise the hover-bottom type builds a
    // BottomInfo. Any other type leaves both untouched.
    private fun updateTopBottomInfoProps(json: JSONObject) {
        var enableHover = json.optBoolean("enableHover")
        var alwaysHover = json.optBoolean("alwaysHover", false)
        var autoStopHover = json.optBoolean("autoStopHover", false)
        var type = DMUtils.changeCellType(json.optInt("type"), json.optInt("scrollStyle"))
        var hoverStatusChangedCallBack = json.optString("hoverStatusChangedCallBack")
        var zPosition = json.optInt("zPosition")
        // hoverOffset is given in dp and converted to px here.
        var offset = ViewUtils.dip2px(dynamicAgent.context, json.optInt("hoverOffset"))
        var autoOffset = json.optBoolean("autoOffset", false)
        var autoStopHoverType = json.optInt("autoStopHoverType", 0)
        var showTopLine = json.optBoolean("showTopLine", false)
        var showBottomLine = json.optBoolean("showBottomLine", false)

        if (enableHover || type == DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeHoverTop.ordinal) {
            val topInfo = TopInfo()
            if (alwaysHover) {
                topInfo.startType = TopInfo.StartType.ALWAYS
            } else {
                topInfo.startType = TopInfo.StartType.SELF
            }
            if (autoStopHover) {
                // autoStopHoverType is shifted by one into the EndType constants, so 0 selects
                // index 1 and 1 selects index 2.
                topInfo.endType = TopInfo.EndType.values()[autoStopHoverType + 1]
            } else {
                topInfo.endType = TopInfo.EndType.NONE
            }
            topInfo.zPosition = zPosition
            topInfo.offset = offset
            topInfo.needAutoOffset = autoOffset
            // Sends the HoverState ordinal as "hoverStatus" to the script method named by
            // hoverStatusChangedCallBack. Nothing is called when that name is empty.
            topInfo.onTopStateChangeListener = object : TopInfo.OnTopStateChangeListener {
                override fun onTopStageChanged(holder: ShieldViewHolder, type: CellType, section: Int, row: Int, state: HoverState) {
                    if (!TextUtils.isEmpty(hoverStatusChangedCallBack)) {
                        var callbackData = JSONObject()
                        try {
                            callbackData.put("hoverStatus", state.ordinal)
                        } catch (e: JSONException) {
                        }
                        dynamicAgent.callMethod(hoverStatusChangedCallBack, callbackData)
                    }
                }
            }
            if (showTopLine) {
                topInfo.topDrawable = ContextCompat.getDrawable(dynamicAgent.context, R.color.pm_line_gray)
            }
            if (showBottomLine) {
                topInfo.bottomDrawable = ContextCompat.getDrawable(dynamicAgent.context, R.color.pm_line_gray)
            }
            dynamicRowItem.topInfo = topInfo

        } else if (type == DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeHoverBottom.ordinal) {
            val bottomInfo = BottomInfo()
            if (alwaysHover) {
                bottomInfo.startType = BottomInfo.StartType.ALWAYS
            } else {
                bottomInfo.startType = BottomInfo.StartType.SELF
            }
            if (autoStopHover) {
                bottomInfo.endType = BottomInfo.EndType.values()[autoStopHoverType + 1]
            } else {
                bottomInfo.endType = BottomInfo.EndType.NONE
            }
            bottomInfo.zPosition = zPosition
            // The absolute value is used, so a hoverOffset of -8 dp becomes a positive px offset
            // here.
            bottomInfo.offset = Math.abs(offset)
            bottomInfo.needAutoOffset = autoOffset
            bottomInfo.onBottomStateChangeListener = object : BottomInfo.OnBottomStateChangeListener {
                override fun onBottomStageChanged(holder: ShieldViewHolder, type: CellType, section: Int, row: Int, state: HoverState) {
                    if (!TextUtils.isEmpty(hoverStatusChangedCallBack)) {
                        var callbackData = JSONObject()
                        try {
                            callbackData.put("hoverStatus", state.ordinal)
                        } catch (e: JSONException) {
                        }
                        dynamicAgent.callMethod(hoverStatusChangedCallBack, callbackData)
                    }
                }
            }
            if (showTopLine) {
                bottomInfo.topDrawable = ContextCompat.getDrawable(dynamicAgent.context, R.color.pm_line_gray)
            }
            if (showBottomLine) {
                bottomInfo.bottomDrawable = ContextCompat.getDrawable(dynamicAgent.context, R.color.pm_line_gray)
            }
            dynamicRowItem.bottomInfo = bottomInfo

        }
    }

    // The DividerUtil style is applied first and then overridden. When both showTopLine and
    // showBottomLine are true, styleType ends as BOTTOM because the bottom branch runs last.
    private fun updateDividerProps(json: JSONObject) {
        dynamicRowItem.dividerStyle = DividerUtil.getDividerStyle(json, dynamicAgent.context)
        if (json.has("showTopLine")) {
            dynamicRowItem.showCellTopDivider = json.optBoolean("showTopLine")
            if (dynamicRowItem.showCellTopDivider) {
                dynamicRowItem.dividerStyle.styleType = DividerStyle.StyleType.TOP
                dynamicRowItem.dividerStyle.cellTopLineOffset = Rect(0, 0, 0, 0)
                dynamicRowItem.dividerStyle.cellTopLineDrawable = ContextCompat.getDrawable(dynamicAgent.context, R.color.pm_line_gray)
            }
        }

        if (json.has("showBottomLine")) {
            dynamicRowItem.showCellBottomDivider = json.optBoolean("showBottomLine")

            if (dynamicRowItem.showCellBottomDivider) {
                dynamicRowItem.dividerStyle.styleType = DividerStyle.StyleType.BOTTOM
                dynamicRowItem.dividerStyle.cellBottomLineOffset = Rect(0, 0, 0, 0)
                dynamicRowItem.dividerStyle.cellBottomLineDrawable = ContextCompat.getDrawable(dynamicAgent.context, R.color.pm_line_gray)
            }
        }
    }

    // canRepeatExpose allows unlimited exposures; otherwise only one is allowed. stayDuration is
    // taken from exposeDelay, defaulting to 0.
    private fun updateExposeProps(_cellInfo: JSONObject) {
        if (DMViewUtils.needExpose(_cellInfo)) {
            val exposeInfo = ExposeInfo()
            exposeInfo.maxExposeCount = if (_cellInfo.optBoolean("canRepeatExpose", false)) Int.MAX_VALUE else 1
            exposeInfo.stayDuration = _cellInfo.optInt("exposeDelay", 0)
            exposeInfo.agentExposeCallback = object : ExposeCallback {
                override fun onExpose(o: Any?, section: Int, path: NodePath?, extraInfo: ViewExtraInfo?) {
                    // Row-level exposure passes no view data, only the cell JSON and node path.
                    this@DynamicRowDiffProxy.exposeAndCallback(_cellInfo, null, dynamicAgent, path)
                }
            }
            dynamicRowItem.addExposeInfo(exposeInfo)
        }
    }

    // The script method is called only when the host is an ICommonHost and exposeCallback is
    // non-blank. viewMgeInfo is forwarded in every case, null included.
    fun exposeAndCallback(json: JSONObject?, data: DynamicModuleViewItemData?, hostAgent: DynamicAgent, nodePath: NodePath?) {
        val exposeCallback = json?.optString("exposeCallback")
        if (!exposeCallback.isNullOrBlank()) {
            (hostAgent as? ICommonHost)?.callMethod(exposeCallback, DMUtils.generateCallbackJson(data, nodePath))
        }
        DMViewUtils.exposeView(json?.optJSONObject("viewMgeInfo"), hostAgent.context)
    }

    // Applies only to container rows. The background defaults to opaque white, and a missing
    // reuseIdentifier passes null as the view type.
    private fun updateContainerRowProps(json: JSONObject) {
        if (dynamicRowItem is CommonContainerRowItem) {
            ((dynamicRowItem as CommonContainerRowItem)).setBackgroundColor(json.optString("backgroundColor", "#FFFFFFFF"))
            json.optJSONObject("gradientBackgroundColor")?.let {
                (dynamicRowItem as CommonContainerRowItem).setGradientBackgroundColor(DMUtils.createGradientDrawable(it))
            }
            (dynamicRowItem as CommonContainerRowItem).setViewType(json.optString("reuseIdentifier", null))
        }
    }

    // appear timestamps keyed by "section_row"
    private var mapOnScreenTime: HashMap<String, Long> = hashMapOf()
    private fun needMoveStatusCallback(json: JSONObject): Boolean {
        return json.has("appearOnScreenCallback") || json.has("disappearFromScreenCallback")
    }

    // Appear is reported only for PX scope and disappear only for COMPLETE. A missing node path
    // becomes section -1 and row -3, and the callbacks read the cellInfo captured when this was
    // set.
    private fun setRowMoveStatusCallback(cellInfo: JSONObject) {
        if (needMoveStatusCallback(cellInfo)) {
            val moveStatusInfo = MoveStatusInfo()
            moveStatusInfo.moveStatusCallback = object : MoveStatusCallback {
                override fun onAppear(exposeScope: ExposeScope, scrollDirection: ScrollDirection, o: Any?, nodePath: NodePath?, viewExtraInfo: ViewExtraInfo?) {
                    if (exposeScope == ExposeScope.PX) {
                        onScreenCallback(cellInfo, dynamicRowItem, nodePath?.section
                                ?: -1, if (nodePath != null) nodePath.row else -3, scrollDirection, dynamicAgent)
                    }
                }

                override fun onDisappear(exposeScope: ExposeScope, scrollDirection: ScrollDirection, o: Any?, nodePath: NodePath?, viewExtraInfo: ViewExtraInfo?) {
                    if (exposeScope == ExposeScope.COMPLETE) {
                        offScreenCallback(cellInfo, dynamicRowItem, nodePath?.section
                                ?: -1, if (nodePath != null) nodePath.row else -3, scrollDirection, dynamicAgent)
                    }
                }
            }
            dynamicRowItem.moveStatusInfo = moveStatusInfo
        }
    }

    // The timestamp is stored under "section_row" even when no appear callback is set, so
    // offScreenCallback can still compute a duration. For section 2 row 5, a normal row sends
    // index 0 and row 5, while a waterfall row sends index 5 and row 0.
    private fun onScreenCallback(json: JSONObject, item: RowItem, section: Int, row: Int, direction: ScrollDirection, agent: DynamicAgent) {
        val timestamp = System.currentTimeMillis()
        mapOnScreenTime["${section}_${row}"] = timestamp
        if (json.has("appearOnScreenCallback")) {
            val appearOnScreenCallback = json.optString("appearOnScreenCallback")
            val appearOnScreenCallbackData = JSONObject()
            try {
                if (item is DynamicWaterfallRowItem) {
                    appearOnScreenCallbackData.put("index", row)
                    appearOnScreenCallbackData.put("row", 0)
                } else {
                    appearOnScreenCallbackData.put("index", 0)
                    appearOnScreenCallbackData.put("row", row)
                }
                appearOnScreenCallbackData.put("section", section)
                // A missing data key is sent as an empty JSON object.
                appearOnScreenCallbackData.put("data", if (json.has("data")) json.opt("data") else JSONObject())
                val extraInfo = JSONObject()
                extraInfo.put("type", DMUtils.getAppearTypeByScrollDirection(direction).ordinal)
                extraInfo.put("timestamp", timestamp)
                appearOnScreenCallbackData.put("extraInfo", extraInfo)
            } catch (e: JSONException) {
            }
            appearOnScreenCallback?.let {
                if (it.isNotEmpty()) {
                    agent.callMethod(appearOnScreenCallback, appearOnScreenCallbackData)
                }
            }
        }
    }

    // duration and timestamp are added only when an appear time exists for the same key. For
    // example, an appear at 1000 ms and a disappear at 1600 ms give a duration of 600. Entries are
    // never removed, so the most recent appear for a key is used.
    private fun offScreenCallback(json: JSONObject, item: RowItem, section: Int, row: Int, direction: ScrollDirection, agent: DynamicAgent) {
        if (!TextUtils.isEmpty(json.optString("disappearFromScreenCallback"))) {
            val disappearFromScreenCallback = json.optString("disappearFromScreenCallback")
            val disappearFromScreenCallbackData = JSONObject()
            try {
                if (item is DynamicWaterfallRowItem) {
                    disappearFromScreenCallbackData.put("index", row)
                    disappearFromScreenCallbackData.put("row", 0)
                } else {
                    disappearFromScreenCallbackData.put("index", 0)
                    disappearFromScreenCallbackData.put("row", row)
                }
                disappearFromScreenCallbackData.put("section", section)
                disappearFromScreenCallbackData.put("data", if (json.has("data")) json.opt("data") else JSONObject())
                val extraInfo = JSONObject()
                extraInfo.put("type", DMUtils.getDisappearTypeByScrollDirection(direction).ordinal)
                mapOnScreenTime["${section}_${row}"]?.let {
                    val timestamp = System.currentTimeMillis()
                    extraInfo.put("duration", timestamp - it)
                    extraInfo.put("timestamp", timestamp)
                }
                disappearFromScreenCallbackData.put("extraInfo", extraInfo)
            } catch (e: JSONException) {
            }
            disappearFromScreenCallback?.let {
                if (it.isNotEmpty()) {
                    agent.callMethod(disappearFromScreenCallback, disappearFromScreenCallbackData)
                }
            }
        }
    }
}
