/*
 * Converts page-level JSON into view-controller configuration models: the full module page, the
 * tab page, and the settings, separator, title bar and drag-refresh pieces they hold. The two page
 * builders read scalar keys directly and hand each nested object to a smaller builder, leaving the
 * field null when that object is absent. toSeparatorLineInfo is also imported by the section
 * converters. Each builder returns a new instance and keeps no state.
 */
package com.dianping.picassomodule.model.vc

import com.dianping.picassomodule.model.extra.toMPTInfo
import com.dianping.picassomodule.model.extra.toModuleKeys
import com.dianping.picassomodule.model.queryBoolean
import com.dianping.picassomodule.model.queryInt
import com.dianping.picassomodule.model.queryJSONArray
import com.dianping.picassomodule.model.queryJSONObject
import com.dianping.picassomodule.model.queryString
import com.dianping.picassomodule.model.view.toExtraViewInfo
import com.dianping.shield.dynamic.model.vc.DragRefreshInfo
import com.dianping.shield.dynamic.model.vc.ModulesVCInfo
import com.dianping.shield.dynamic.model.vc.ModulesVCSettingInfo
import com.dianping.shield.dynamic.model.vc.SeparatorLineInfo
import com.dianping.shield.dynamic.model.vc.TabModulesVCInfo
import com.dianping.shield.dynamic.model.vc.TitleBarInfo
import com.meituan.android.paladin.b
import org.json.JSONObject

// Evaluated once when this file's class is loaded.
private val paladinRegistration = b.a("3d04a5d21ea7b4e81a158399a7d18197")

/**
 * Reads module keys, title bar, loading status, page mask views and the other page fields; nested
 * objects are converted only when present.
 */
fun JSONObject.toModulesVCInfo(): ModulesVCInfo {
    return ModulesVCInfo().apply {
        configKey = queryString("configKey")
        moduleKeys = queryJSONArray("moduleKeys")?.toModuleKeys()
        separatorLineInfo = queryJSONObject("separatorLineInfo")?.toSeparatorLineInfo()
        settingInfo = queryJSONObject("settingInfo")?.toSettingInfo()
        // Drag-refresh goes through dragRefreshInfo(), which reads the same two keys as
        // toDragRefreshInfo.
        dragRefreshInfo = queryJSONObject("dragRefreshInfo")?.dragRefreshInfo()
        titleBarInfo = queryJSONObject("titleBarInfo")?.toTitleBarInfo()
        loadingStatus = queryInt("loadingStatus")
        backgroundColor = queryString("backgroundColor")
        pageBackgroundColor = queryString("pageBackgroundColor")
        mptInfo = queryJSONObject("mptInfo")?.toMPTInfo()
        // The four extra views come from four distinct keys, each converted by toExtraViewInfo.
        // The "backgroundViewInfo" key feeds the backgroundView field here.
        backgroundView = queryJSONObject("backgroundViewInfo")?.toExtraViewInfo()
        maskView = queryJSONObject("maskViewInfo")?.toExtraViewInfo()
        pageBackgroundView = queryJSONObject("pageBackgroundViewInfo")?.toExtraViewInfo()
        pageMaskView = queryJSONObject("pageMaskViewInfo")?.toExtraViewInfo()
        enableBounce = queryBoolean("enableBounce")
        showScrollIndicator = queryBoolean("showScrollIndicator")
    }
}

/**
 * Reads a subset of the module-page keys: no configKey, moduleKeys, title bar, loading status or
 * mask views. It adds cancelPullToRefreshThreshold.
 */
fun JSONObject.toTabModulesVCInfo(): TabModulesVCInfo {
    return TabModulesVCInfo().apply {
        settingInfo = queryJSONObject("settingInfo")?.toSettingInfo()
        separatorLineInfo = queryJSONObject("separatorLineInfo")?.toSeparatorLineInfo()
        dragRefreshInfo = queryJSONObject("dragRefreshInfo")?.toDragRefreshInfo()
        backgroundColor = queryString("backgroundColor")
        pageBackgroundColor = queryString("pageBackgroundColor")
        mptInfo = queryJSONObject("mptInfo")?.toMPTInfo()
        cancelPullToRefreshThreshold = queryInt("cancelPullToRefreshThreshold")
        enableBounce = queryBoolean("enableBounce")
        showScrollIndicator = queryBoolean("showScrollIndicator")
    }
}

/**
 * Five styling values; each stays null when its key is missing.
 */
fun JSONObject.toSeparatorLineInfo(): SeparatorLineInfo {
    return SeparatorLineInfo().apply {
        middleLineColor = queryString("middleLineColor")
        topLineColor = queryString("topLineColor")
        bottomLineColor = queryString("bottomLineColor")
        leftSeparatorMargin = queryInt("leftSeparatorMargin")
        rightSeparatorMargin = queryInt("rightSeparatorMargin")
    }
}

fun JSONObject.toTitleBarInfo(): TitleBarInfo {
    return TitleBarInfo().apply {
        style = queryInt("style")
        barAlphaThreshold = queryInt("barAlphaThreshold")
        barColor = queryString("barColor")
    }
}

fun JSONObject.toDragRefreshInfo(): DragRefreshInfo {
    return DragRefreshInfo().apply {
        hasDragRefresh = queryBoolean("hasDragRefresh")
        offset = queryInt("offset")
    }
}

/**
 * Page-wide layout settings. sectionHeaderHeight, sectionFooterHeight and linkType share key names
 * with the per-section fields read in processBaseInfo.
 */
fun JSONObject.toSettingInfo(): ModulesVCSettingInfo {
    return ModulesVCSettingInfo().apply {
        leftMargin = queryInt("leftMargin")
        rightMargin = queryInt("rightMargin")
        sectionHeaderHeight = queryInt("sectionHeaderHeight")
        sectionFooterHeight = queryInt("sectionFooterHeight")
        heightForExtraFirstSectionHeader = queryInt("heightForExtraFirstSectionHeader")
        heightForExtraLastSectionFooter = queryInt("heightForExtraLastSectionFooter")
        linkType = queryInt("linkType")
        reserveUnUsedModule = queryBoolean("reserveUnUsedModule")
        autoTopHoverOffset = queryInt("autoTopHoverOffset")
        autoExposeViewType = queryInt("autoExposeViewType")
    }
}

/**
 * Produces the same result as toDragRefreshInfo from the same "hasDragRefresh" and "offset" keys.
 */
fun JSONObject.dragRefreshInfo(): DragRefreshInfo {
    return DragRefreshInfo().apply {
        hasDragRefresh = queryBoolean("hasDragRefresh")
        offset = queryInt("offset")
    }
}
