/*
 * Turns JSON objects into the view-info models used by dynamic modules. The process functions fill
 * fields on an existing object in layers: base fields, then expose info, then either a fixed
 * margin or a reuse identifier. Each builder creates a fresh object, runs the matching process
 * chain, and then reads its own type-specific keys. Hover and pop views are different: their
 * shared view fields come from a nested "viewInfo" object, while their animation types and
 * callbacks come from the top level. A nested object is converted only when its query returns
 * non-null; otherwise the field is set to null.
 */
package com.dianping.picassomodule.model.view

import com.dianping.picassomodule.model.extra.processExposeInfo
import com.dianping.picassomodule.model.extra.toMGEInfo
import com.dianping.picassomodule.model.extra.toMarginInfo
import com.dianping.picassomodule.model.extra.toMidasInfo
import com.dianping.picassomodule.model.queryBoolean
import com.dianping.picassomodule.model.queryInt
import com.dianping.picassomodule.model.queryJSONObject
import com.dianping.picassomodule.model.queryString
import com.dianping.picassomodule.model.toStringMap
import com.dianping.shield.dynamic.model.view.BaseViewInfo
import com.dianping.shield.dynamic.model.view.ExtraViewInfo
import com.dianping.shield.dynamic.model.view.FixedMarginViewInfo
import com.dianping.shield.dynamic.model.view.GridItemInfo
import com.dianping.shield.dynamic.model.view.GridItemViewInfo
import com.dianping.shield.dynamic.model.view.HeaderFooterViewInfo
import com.dianping.shield.dynamic.model.view.HoverViewInfo
import com.dianping.shield.dynamic.model.view.PopViewInfo
import com.dianping.shield.dynamic.model.view.ReusableViewInfo
import com.dianping.shield.dynamic.model.view.ScrollCellAttachViewInfo
import com.dianping.shield.dynamic.model.view.ViewInfo

import org.json.JSONObject

/**
 * Reads the fields every view info has, all from top-level keys. Events, MGE and midas info come
 * from nested objects, so a missing nested object leaves that field null rather than empty.
 */
fun BaseViewInfo.processBaseViewInfo(jsonObject: JSONObject) {
    this.identifier = jsonObject.queryString("identifier")
    this.data = jsonObject.queryString("data")
    this.jsName = jsonObject.queryString("jsName")
    this.viewType = jsonObject.queryInt("viewType")
    this.context = jsonObject.queryJSONObject("context")
    this.events = jsonObject.queryJSONObject("events")?.toStringMap()
    this.jumpUrl = jsonObject.queryString("jumpUrl")
    this.didSelectCallback = jsonObject.queryString("didSelectCallback")
    this.viewMgeInfo = jsonObject.queryJSONObject("viewMgeInfo")?.toMGEInfo()
    this.clickMgeInfo = jsonObject.queryJSONObject("clickMgeInfo")?.toMGEInfo()
    this.midasInfo = jsonObject.queryJSONObject("midasInfo")?.toMidasInfo()
}

/**
 * Runs base fields first and expose info second, both from the same object. Both other process
 * functions build on this one.
 */
fun ViewInfo.processViewInfo(jsonObject: JSONObject) {
    this.processBaseViewInfo(jsonObject)
    this.processExposeInfo(jsonObject)
}

/**
 * Gives a fixed-margin view all base and expose fields, plus its margin converted from the nested
 * "fixedMarginInfo" object.
 */
fun FixedMarginViewInfo.processFixedMarginViewInfo(jsonObject: JSONObject) {
    this.processViewInfo(jsonObject)
    this.fixedMarginInfo = jsonObject.queryJSONObject("fixedMarginInfo")?.toMarginInfo()
}

/**
 * Adds the reuse identifier on top of the base and expose fields; the header, footer and grid item
 * builders rely on this chain.
 */
fun ReusableViewInfo.processReusableViewInfo(jsonObject: JSONObject) {
    this.processViewInfo(jsonObject)
    this.reuseIdentifier = jsonObject.queryString("reuseIdentifier")
}

fun JSONObject.toViewInfo(): ViewInfo {
    val result = ViewInfo()
    result.processViewInfo(this)
    return result
}

fun JSONObject.toFixedMarginViewInfo(): FixedMarginViewInfo {
    val result = FixedMarginViewInfo()
    result.processFixedMarginViewInfo(this)
    return result
}

/**
 * Because processFixedMarginViewInfo accepts ExtraViewInfo, an extra view gets base, expose and
 * fixed-margin fields before its interaction flag is read.
 */
fun JSONObject.toExtraViewInfo(): ExtraViewInfo {
    val result = ExtraViewInfo()
    result.processFixedMarginViewInfo(this)
    result.userInteractionEnabled = this.queryBoolean("userInteractionEnabled")
    return result
}

fun JSONObject.toScrollAttachViewInfo(): ScrollCellAttachViewInfo {
    val result = ScrollCellAttachViewInfo()
    result.processViewInfo(this)
    // The JSON key "attachStatusChangedCallback" maps to the field onAttachStatusChanged.
    result.onAttachStatusChanged = this.queryString("attachStatusChangedCallback")
    return result
}

fun JSONObject.toReusableViewInfo(): ReusableViewInfo {
    val result = ReusableViewInfo()
    result.processReusableViewInfo(this)
    return result
}

fun JSONObject.toHeaderFooterViewInfo(): HeaderFooterViewInfo {
    val result = HeaderFooterViewInfo()
    result.processReusableViewInfo(this)
    // These margin fields are separate from fixedMarginInfo, which this chain never reads.
    result.autoMargin = this.queryBoolean("autoMargin")
    result.marginInfo = this.queryJSONObject("marginInfo")?.toMarginInfo()
    return result
}

fun JSONObject.toHoverViewInfo(): HoverViewInfo {
    val result = HoverViewInfo()
    // The nested "viewInfo" object fills the hover view's own view fields
    this.queryJSONObject("viewInfo")?.let {
        result.processFixedMarginViewInfo(it)
    }
    // When "viewInfo" is absent, the view fields keep their constructor defaults, but both
    // animation types are still read from the top level.
    result.showAnimationType = this.queryInt("showAnimationType")
    result.dismissAnimationType = this.queryInt("dismissAnimationType")
    return result
}

fun JSONObject.toPopViewInfo(): PopViewInfo {
    val result = PopViewInfo()
    // The nested "viewInfo" object fills the pop view's own view fields
    this.queryJSONObject("viewInfo")?.let {
        result.processFixedMarginViewInfo(it)
    }
    result.showAnimationType = this.queryInt("showAnimationType")
    result.dismissAnimationType = this.queryInt("dismissAnimationType")
    // Callback keys are renamed: "tapMaskCallback" goes to onTapMask and "dismissCallback" goes to
    // onDismiss.
    result.onTapMask = this.queryString("tapMaskCallback")
    result.onDismiss = this.queryString("dismissCallback")
    return result
}

fun JSONObject.toGridItemInfo(): GridItemInfo {
    // Grid placement only, with no view fields: a start row and column, a span in each direction,
    // an area tag and an optional margin.
    val result = GridItemInfo()
    result.rowStart = this.queryInt("rowStart")
    result.colStart = this.queryInt("colStart")
    result.rowSpan = this.queryInt("rowSpan")
    result.colSpan = this.queryInt("colSpan")
    result.gridAreaTag = this.queryString("gridAreaTag")
    result.marginInfo = this.queryJSONObject("marginInfo")?.toMarginInfo()
    return result
}

fun JSONObject.toGridItemViewInfo(): GridItemViewInfo {
    val result = GridItemViewInfo()
    result.processReusableViewInfo(this)
    // Placement is nested under "gridItemInfo" and is set to null when that key yields no object.
    result.gridItemInfo = this.queryJSONObject("gridItemInfo")?.toGridItemInfo()
    return result
}
