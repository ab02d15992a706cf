/*
 * Converts section JSON into the section models used for rendering, choosing normal, grid or
 * waterfall from the integer "type" key. parseSection is the entry point: it picks one builder,
 * and each builder first calls processBaseInfo to fill the fields every section shares, then reads
 * its own keys. The grid and waterfall builders read the same keys and turn "viewInfos" into
 * reusable views, while the normal builder turns "cellInfos" into cells. Each call builds a new
 * object, and no state is shared between calls.
 */
package com.dianping.picassomodule.model.section

import com.dianping.picassomodule.model.cell.parseCellInfo
import com.dianping.picassomodule.model.extra.toMarginInfo
import com.dianping.picassomodule.model.queryBoolean
import com.dianping.picassomodule.model.queryGradientColor
import com.dianping.picassomodule.model.queryInt
import com.dianping.picassomodule.model.queryJSONArray
import com.dianping.picassomodule.model.queryJSONObject
import com.dianping.picassomodule.model.queryString
import com.dianping.picassomodule.model.vc.toSeparatorLineInfo
import com.dianping.picassomodule.model.view.toExtraViewInfo
import com.dianping.picassomodule.model.view.toHeaderFooterViewInfo
import com.dianping.picassomodule.model.view.toReusableViewInfo
import com.dianping.shield.dynamic.model.cell.CellInfo
import com.dianping.shield.dynamic.model.section.GridSectionInfo
import com.dianping.shield.dynamic.model.section.NormalSectionInfo
import com.dianping.shield.dynamic.model.section.SectionInfo
import com.dianping.shield.dynamic.model.section.WaterfallSectionInfo
import com.dianping.shield.dynamic.model.view.ReusableViewInfo
import com.meituan.android.paladin.b
import org.json.JSONObject

// Evaluated once when this file's class is loaded.
private val paladinRegistration = b.a("6fdcb5fd6516bdc7f8a685a223d3f625")

/**
 * Builds a grid section; keys that are absent leave their fields unset, except colCount.
 */
fun JSONObject.toGridSectionInfo(): GridSectionInfo {
    return GridSectionInfo().apply {
        // Base fields are filled first. this@apply is the new section and this@toGridSectionInfo
        // is the JSON. The unlabeled query calls below are JSONObject extensions, so they also
        // read from the JSON.
        this@apply.processBaseInfo(this@toGridSectionInfo)
        // When queryInt yields null, colCount falls back to 0, while xGap, yGap and selectionStyle
        // below keep the null.
        colCount = queryInt("colCount") ?: 0
        // children is null only when there is no "viewInfos" array. Otherwise entries for which
        // queryJSONObject or toReusableViewInfo gives null are skipped, so 3 entries with one
        // failing give a list of 2.
        children = queryJSONArray("viewInfos")?.let { viewInfos ->
            mutableListOf<ReusableViewInfo>().apply {
                for (i in 0 until viewInfos.length()) {
                    viewInfos.queryJSONObject(i)?.run {
                        this.toReusableViewInfo()?.let { viewInfo ->
                            add(viewInfo)
                        }
                    }
                }
            }
        }
        xGap = queryInt("xGap")
        yGap = queryInt("yGap")
        backgroundColor = queryString("backgroundColor")
        autoMargin = queryBoolean("autoMargin")
        // marginInfo stays null when the "marginInfo" object is absent.
        marginInfo = queryJSONObject("marginInfo")?.toMarginInfo()
        selectionStyle = queryInt("selectionStyle")
    }
}

/**
 * Builds a normal section, which holds only the base fields plus its cells.
 */
fun JSONObject.toNormalSectionInfo(): NormalSectionInfo {
    return NormalSectionInfo().apply {
        this@apply.processBaseInfo(this@toNormalSectionInfo)
        // Same filtering as the grid views, but parseCellInfo does the conversion into an
        // ArrayList. A present but unusable "cellInfos" array yields an empty list, not null.
        children = queryJSONArray("cellInfos")?.let { cellInfos ->
            arrayListOf<CellInfo>().apply {
                for (i in 0 until cellInfos.length()) {
                    cellInfos.queryJSONObject(i)?.run {
                        parseCellInfo()?.let { cellInfo ->
                            add(cellInfo)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Reads exactly the same keys as toGridSectionInfo and differs only in the model type it returns.
 */
fun JSONObject.toWaterfallSectionInfo(): WaterfallSectionInfo {
    return WaterfallSectionInfo().apply {
        this@apply.processBaseInfo(this@toWaterfallSectionInfo)
        colCount = queryInt("colCount") ?: 0
        children = queryJSONArray("viewInfos")?.let { viewInfos ->
            mutableListOf<ReusableViewInfo>().apply {
                for (i in 0 until viewInfos.length()) {
                    viewInfos.queryJSONObject(i)?.run {
                        this.toReusableViewInfo()?.let { viewInfo ->
                            add(viewInfo)
                        }
                    }
                }
            }
        }
        xGap = queryInt("xGap")
        yGap = queryInt("yGap")
        backgroundColor = queryString("backgroundColor")
        autoMargin = queryBoolean("autoMargin")
        marginInfo = queryJSONObject("marginInfo")?.toMarginInfo()
        selectionStyle = queryInt("selectionStyle")
    }
}

/**
 * "type" 1 selects waterfall and 2 selects grid. Any other value, including a missing one, falls
 * to a normal section, so despite the nullable return type a section is always produced.
 */
fun JSONObject.parseSection(): SectionInfo.BaseSectionInfo? {
    return when (queryInt("type")) {
        1 -> toWaterfallSectionInfo()
        2 -> toGridSectionInfo()
        else -> toNormalSectionInfo()
    }
}

/**
 * Sets all thirteen shared fields on every call, assigning null wherever a key or nested object is
 * absent. Header and footer cells go through the same parseCellInfo used for normal-section
 * children.
 */
fun SectionInfo.BaseSectionInfo.processBaseInfo(jsonObject: JSONObject) {
    identifier = jsonObject.queryString("identifier")
    sectionHeaderHeight = jsonObject.queryInt("sectionHeaderHeight")
    sectionFooterHeight = jsonObject.queryInt("sectionFooterHeight")
    linkType = jsonObject.queryInt("linkType")
    headerCell = jsonObject.queryJSONObject("headerCellInfo")?.parseCellInfo()
    footerCell = jsonObject.queryJSONObject("footerCellInfo")?.parseCellInfo()
    separatorLineInfo = jsonObject.queryJSONObject("separatorLineInfo")?.toSeparatorLineInfo()
    sectionHeaderBackgroundColor = jsonObject.queryGradientColor("sectionHeaderBackgroundColor")
    sectionFooterBackgroundColor = jsonObject.queryGradientColor("sectionFooterBackgroundColor")
    sectionHeaderView = jsonObject.queryJSONObject("sectionHeaderViewInfo")?.toHeaderFooterViewInfo()
    sectionFooterView = jsonObject.queryJSONObject("sectionFooterViewInfo")?.toHeaderFooterViewInfo()
    sectionIndexTitle = jsonObject.queryString("sectionIndexTitle")
    backgroundViewInfo = jsonObject.queryJSONObject("backgroundViewInfo")?.toExtraViewInfo()
}
