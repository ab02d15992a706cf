/*
 * Updates a live SectionItem from a JSON section description in two phases. diff() fills a scratch
 * computingSection with header, footer and cellInfos rows, reusing earlier row objects whose
 * identifier matches, and collects compute units. onComputingComplete() then clears sectionItem,
 * finishes each row, moves the rows onto it and applies the section-level properties. sectionItem
 * must be assigned before diff, and diff must run before onComputingComplete, because sectionInfo
 * is only set from computingInfo during binding.
 */
package com.dianping.shield.dynamic.items.sectionitems

import android.content.Context

import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.agent.node.ComputeUnit
import com.dianping.shield.dynamic.agent.node.DynamicDiff
import com.dianping.shield.dynamic.agent.node.findDynamicViewItem
import com.dianping.shield.dynamic.agent.node.DynamicDiffProxy
import com.dianping.shield.dynamic.items.rowitems.grid.DynamicGridRowItem
import com.dianping.shield.dynamic.items.rowitems.hover.DynamicHoverRowItem
import com.dianping.shield.dynamic.items.rowitems.normal.DynamicNormalRowItem
import com.dianping.shield.dynamic.items.rowitems.pager.DynamicPagerRowItem
import com.dianping.shield.dynamic.items.rowitems.scroll.DynamicScrollRowItem
import com.dianping.shield.dynamic.items.rowitems.tab.DynamicTabRowItem
import com.dianping.shield.dynamic.protocols.DynamicModuleMarginInterface
import com.dianping.shield.dynamic.protocols.DynamicViewItemsHolderInterface
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.utils.DMConstant
import com.dianping.shield.dynamic.utils.DMUtils
import com.dianping.shield.dynamic.utils.DividerUtil
import com.dianping.shield.dynamic.utils.LinkTypeUtil
import com.dianping.shield.node.useritem.RowItem
import com.dianping.shield.node.useritem.SectionItem

import org.json.JSONArray
import org.json.JSONObject

/**
 * The createSectionItem factory supplies a fresh empty SectionItem for each diff pass, which
 * serves as that pass's computingSection.
 */
class DynamicSectionDiffProxy(var dynamicAgent: DynamicAgent, private val createSectionItem: () -> SectionItem) : DynamicDiff, DynamicModuleMarginInterface {

    /**
     * The live section that callers see; lateinit, so it must be set from outside before the first
     * diff.
     */
    lateinit var sectionItem: SectionItem
    /**
     * Maps each row id to its row from the last completed pass, so the next diff can reuse those
     * instances.
     */
    private val rowIdMap = HashMap<String, RowItem>()
    private lateinit var sectionInfo: JSONObject
    /**
     * computingInfo and computingSection are non-null only between diff and the end of
     * onComputingComplete.
     */
    private var computingInfo: JSONObject? = null
    private var computingSection: SectionItem? = null
    private var dynamicSectionBGViewDiff: DynamicSectionBGViewDiff? = null
    private var identifier: String? = null

    private fun prepareDiffSection(computingInfo: JSONObject) {
        this.computingInfo = computingInfo
        // The background diff is rebuilt on every pass and bound to the current live sectionItem.
        dynamicSectionBGViewDiff = DynamicSectionBGViewDiff(dynamicAgent, this.sectionItem)
        this.computingSection = createSectionItem()

        this.marginInfo = this.computingInfo?.optJSONObject("marginInfo")
        // optBoolean returns false when the key is missing, so autoMargin is off unless the JSON
        // sets it.
        this.autoMargin = this.computingInfo?.optBoolean("autoMargin") ?: false

        // A sectionItem that is itself a DynamicDiffProxy gets the new info before any rows are
        // diffed.
        if (sectionItem is DynamicDiffProxy) {
            (sectionItem as DynamicDiffProxy).prepareDiff(computingInfo)
        }
    }

    private fun afterDiff(info: JSONObject, allComputeUnits: ArrayList<ComputeUnit>) {
        (sectionItem as? DynamicDiffProxy)?.diffExtra(info, allComputeUnits, computingSection)
    }

    /**
     * Header and footer are diffed first, then the background, then the rows, and the proxy extra
     * step comes last after every compute unit is in diffResult.
     */
    override fun diff(newInfo: JSONObject, diffResult: ArrayList<ComputeUnit>) {
        prepareDiffSection(newInfo)
        diffHeaderFooterRow(newInfo, diffResult)
        dynamicSectionBGViewDiff?.diff(newInfo, diffResult)
        diffRowItems(newInfo, diffResult)
        afterDiff(newInfo, diffResult)
    }

    private fun resetProps() {
        sectionItem.clear()
    }

    /**
     * Mirrors the order of diff. resetProps clears the live section first, so the rows bound
     * afterwards replace the old ones rather than being appended to them.
     */
    override fun onComputingComplete() {
        resetProps()
        bindHeaderFooterRow()
        dynamicSectionBGViewDiff?.onComputingComplete()
        bindRowItems()
        afterComplete()
    }

    private fun afterComplete() {
        updateProps(sectionInfo)
        (sectionItem as? DynamicDiffProxy)?.bindExtra(sectionInfo, computingSection)
        // Drops the scratch state so it is not held until the next diff.
        computingSection = null
        computingInfo = null
    }

    fun mappingRowItem(id: CharSequence): DynamicDiff? {
        // Returns null when no row has this id or when the stored row is not a DynamicDiff.
        return rowIdMap[id] as? DynamicDiff
    }

    private fun createRowItem(info: JSONObject): DynamicDiff {
        // The type and scrollStyle pair is turned into a single cell type. Any value that matches
        // no case here becomes a normal row.
        return when (DMUtils.changeCellType(info.optInt("type"), info.optInt("scrollStyle"))) {
            DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeTab.ordinal -> {
                DynamicTabRowItem(dynamicAgent)
            }
            DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeGrid.ordinal -> {
                DynamicGridRowItem(dynamicAgent)
            }
            DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeScrollNormal.ordinal -> DynamicScrollRowItem(dynamicAgent)
            DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeScrollViewPager.ordinal -> DynamicPagerRowItem(dynamicAgent)
            // Hover top and hover bottom both use DynamicHoverRowItem.
            DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeHoverTop.ordinal -> DynamicHoverRowItem(dynamicAgent)
            DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeHoverBottom.ordinal -> DynamicHoverRowItem(dynamicAgent)
            else -> DynamicNormalRowItem(dynamicAgent)
        }
    }

    /**
     * A blank identifier counts as none: for identifier "" the id becomes null and a new row is
     * always created. The current header or footer is reused only when its id equals the new
     * identifier.
     */
    private fun diffHeaderFooterRow(info: JSONObject, allComputeUnits: ArrayList<ComputeUnit>) {
        //处理headerCellInfo
        info.optJSONObject("headerCellInfo")?.let { headerInfo ->
            val id = headerInfo.optString("identifier")
                    ?.let { if (it.isBlank()) null else it }
            var diffRowItem = if (id == null) {
                createRowItem(headerInfo)
            } else {
                (sectionItem.headerRowItem as? DynamicDiff)?.takeIf { it.id == id }
                        ?: createRowItem(headerInfo)
                        ?: createRowItem(headerInfo)
            }

            (diffRowItem as? DynamicDiff)?.diff(headerInfo, allComputeUnits)

            // The row is only staged on computingSection here; it reaches the live sectionItem in
            // bindHeaderFooterRow.
            computingSection?.headerRowItem = diffRowItem as? RowItem
        }

        info.optJSONObject("footerCellInfo")?.let { footerInfo ->
            val id = footerInfo.optString("identifier")
                    ?.let { if (it.isBlank()) null else it }
            var diffRowItem = if (id == null) {
                createRowItem(footerInfo)
            } else {
                (sectionItem.footerRowItem as? DynamicDiff)?.takeIf { it.id == id }
                        ?: createRowItem(footerInfo)
                        ?: createRowItem(footerInfo)
            }

            (diffRowItem as? DynamicDiff)?.diff(footerInfo, allComputeUnits)

            computingSection?.footerRowItem = diffRowItem as? RowItem
        }
    }

    /**
     * Each staged row finishes its own computation before it is attached to the live section.
     */
    private fun bindHeaderFooterRow() {
        computingSection?.headerRowItem?.let {
            if (it is DynamicDiff) {
                it.onComputingComplete()
            }
            sectionItem.headerRowItem = it
        }

        computingSection?.footerRowItem?.let {
            if (it is DynamicDiff) {
                it.onComputingComplete()
            }
            sectionItem.footerRowItem = it
        }
    }

    private fun diffRowItems(info: JSONObject, allComputeUnits: ArrayList<ComputeUnit>) {
        // Entries of cellInfos that are not JSON objects are skipped. Rows are looked up by id
        // across the whole previous section, so a reordered row keeps its instance.
        info.optJSONArray("cellInfos")?.let { rowsInfo ->
            val count = rowsInfo.length()
            for (rowIndex in 0 until count) {
                val rowInfo = rowsInfo.optJSONObject(rowIndex)
                rowInfo?.let {
                    val id = rowInfo.optString("identifier")
                            ?.let { if (it.isBlank()) null else it }
                    var diffRowItem = if (id == null) {
                        createRowItem(rowInfo)
                    } else {
                        mappingRowItem(id)
                                ?: createRowItem(rowInfo)
                                ?: createRowItem(rowInfo)
                    }

                    diffRowItem?.diff(rowInfo, allComputeUnits)
                    // Rows are staged in the same order as cellInfos.
                    computingSection?.addRowItem(diffRowItem as? RowItem)
                }
            }
        }
    }

    private fun bindRowItems() {
        //让sectionInfo当前保持最新的state
        computingInfo?.let {
            // sectionInfo holds the latest applied info; without a prior diff it stays
            // uninitialized and afterComplete would fail.
            sectionInfo = it
        }
        computingSection?.let { section ->
            rowIdMap.clear()
            section.rowItems?.forEach { rowItem ->
                if (rowItem is DynamicDiff) {
                    rowItem.onComputingComplete()
                    rowItem.id?.let {
                        rowIdMap.put(it, rowItem)
                    }
                    // Only DynamicDiff rows are moved onto the live section.
                    sectionItem.addRowItem(rowItem)
                }
            }
        }
    }

    private fun updateProps(info: JSONObject) {
        // Heights, index title and link type are written only when their key is present. The gap
        // drawables and the divider style are set on every pass.
        if (info.has("sectionHeaderHeight")) {
            sectionItem.sectionHeaderGapHeight = info.optInt("sectionHeaderHeight")
        }
        if (info.has("sectionFooterHeight")) {
            sectionItem.sectionFooterGapHeight = info.optInt("sectionFooterHeight")
        }
        if (info.has("sectionIndexTitle")) {
            sectionItem.sectionTitle = info.optString("sectionIndexTitle")
        }
        sectionItem.sectionHeaderGapDrawable = DMUtils.getHeaderFooterBackgroundColor(info, "sectionHeaderBackgroundColor")
        sectionItem.sectionFooterGapDrawable = DMUtils.getHeaderFooterBackgroundColor(info, "sectionFooterBackgroundColor")
        if (info.has("linkType")) {
            // One linkType value sets both the next and the previous link type.
            val linkType = info.optInt("linkType")
            sectionItem.nextLinkType = LinkTypeUtil.getNextLinkType(linkType)
            sectionItem.previousLinkType = LinkTypeUtil.getPreviousLinkType(linkType)
        }

        // The divider style is left unchanged while the agent has no context.
        dynamicAgent.context?.let {
            sectionItem.dividerStyle = DividerUtil.getDividerStyle(info, it)
        }

        // With the null fallback, a missing key gives a null identifier instead of an empty
        // string.
        identifier = info.optString("identifier",null)
    }


    override var marginInfo: JSONObject? = null

    override var autoMargin = false
    /**
     * Read from the agent on each access, so margin changes on the agent are seen at once.
     */
    override val autoLeftMargin: Int
        get() = dynamicAgent.leftCellMargin
    override val autoRightMargin: Int
        get() = dynamicAgent.rightCellMargin

    /**
     * Holders are collected as background, header, footer, then rows in order, and the list is
     * passed to findDynamicViewItem.
     */
    override fun findPicassoViewItemByIdentifier(identifier: String): IDynamicModuleViewItem? {
        val items = ArrayList<DynamicViewItemsHolderInterface>()
        dynamicSectionBGViewDiff?.let {
            items.add(it)
        }
        (sectionItem.headerRowItem as? DynamicViewItemsHolderInterface)?.let {
            items.add(it)
        }
        (sectionItem.footerRowItem as? DynamicViewItemsHolderInterface)?.let {
            items.add(it)
        }
        sectionItem.rowItems?.forEach {
            (it as? DynamicViewItemsHolderInterface)?.let { holder ->
                items.add(holder)
            }
        }
        return findDynamicViewItem(items, identifier)
    }

    /**
     * Reflects the identifier of the last applied sectionInfo; it is null before the first
     * completed pass.
     */
    override val id: String?
        get() = identifier
}
