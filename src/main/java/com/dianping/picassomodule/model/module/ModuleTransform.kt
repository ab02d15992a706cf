/*
 * Converts parsed JSON into the module models (plain, tab, scroll-tab and container modules, tab
 * configs and sections), reading each field by key through the query helpers and handing nested
 * objects and arrays to other converters such as toViewInfo, parseSection and toModuleKeys. Each
 * converter builds a fresh model and fills it inside an also block, so the caller receives the
 * finished object. Tab and scroll-tab conversion share processBaseTabModuleInfo, and the
 * scroll-tab variant layers its own fields on top. The array converters drop entries that do not
 * yield a model.
 */
package com.dianping.picassomodule.model.module

import com.dianping.picassomodule.model.extra.processHoverInfo
import com.dianping.picassomodule.model.extra.processTabInfo
import com.dianping.picassomodule.model.extra.toMGEInfo
import com.dianping.picassomodule.model.extra.toMarginInfo
import com.dianping.picassomodule.model.extra.toModuleKeys
import com.dianping.picassomodule.model.queryBoolean
import com.dianping.picassomodule.model.queryGradientColor
import com.dianping.picassomodule.model.queryInt
import com.dianping.picassomodule.model.queryJSONArray
import com.dianping.picassomodule.model.queryJSONObject
import com.dianping.picassomodule.model.queryString
import com.dianping.picassomodule.model.toHashMap
import com.dianping.picassomodule.model.toStringMap
import com.dianping.picassomodule.model.section.parseSection
import com.dianping.picassomodule.model.vc.toTabModulesVCInfo
import com.dianping.picassomodule.model.view.toHoverViewInfo
import com.dianping.picassomodule.model.view.toPopViewInfo
import com.dianping.picassomodule.model.view.toViewInfo
import com.dianping.shield.dynamic.model.extra.ColorUnionType
import com.dianping.shield.dynamic.model.module.BaseTabModuleInfo
import com.dianping.shield.dynamic.model.module.ContainerModuleInfo
import com.dianping.shield.dynamic.model.module.ModuleInfo
import com.dianping.shield.dynamic.model.module.ScrollTabModuleInfo
import com.dianping.shield.dynamic.model.module.TabModuleConfigInfo
import com.dianping.shield.dynamic.model.module.TabModuleInfo
import com.dianping.shield.dynamic.model.section.SectionInfo
import com.meituan.android.paladin.b
import org.json.JSONArray
import org.json.JSONObject

// Registers this file with Paladin when the file class is loaded
private val paladinRegistration = b.a("3f447b43a9b3d2488e4b69bba53337f4")

/**
 * JSON keys ending in "Info" fill the property without that suffix, for example "loadingViewInfo"
 * fills loadingView. Each nested view is converted only when queryJSONObject returns an object,
 * and otherwise the safe call leaves the property null.
 */
fun JSONObject.toModuleInfo(): ModuleInfo {
    return ModuleInfo().also { moduleInfo ->
        moduleInfo.sectionHeaderHeight = queryInt("sectionHeaderHeight")
        moduleInfo.sectionFooterHeight = queryInt("sectionFooterHeight")
        moduleInfo.linkType = queryInt("linkType")
        moduleInfo.loadingStatus = queryInt("loadingStatus")
        moduleInfo.loadingView = queryJSONObject("loadingViewInfo")?.toViewInfo()
        moduleInfo.loadingFailView = queryJSONObject("loadingFailViewInfo")?.toViewInfo()
        moduleInfo.loadingMoreStatus = queryInt("loadingMoreStatus")
        moduleInfo.loadingMoreView = queryJSONObject("loadingMoreViewInfo")?.toViewInfo()
        moduleInfo.loadingMoreFailView = queryJSONObject("loadingMoreFailViewInfo")?.toViewInfo()
        moduleInfo.empty = queryBoolean("isEmpty")
        moduleInfo.emptyMessage = queryString("emptyMessage")
        moduleInfo.emptyView = queryJSONObject("emptyViewInfo")?.toViewInfo()
        // The "sectionInfos" array becomes the module's children, converted section by section
        // through toSectionsArray.
        moduleInfo.children = queryJSONArray("sectionInfos")?.toSectionsArray()
        moduleInfo.viewMgeInfo = queryJSONObject("viewMgeInfo")?.toMGEInfo()
        moduleInfo.hoverView = queryJSONObject("hoverViewInfo")?.toHoverViewInfo()
        moduleInfo.popView = queryJSONObject("popViewInfo")?.toPopViewInfo()
        moduleInfo.enableOnScreenNotice = queryBoolean("enableOnScreenNotice")
        moduleInfo.animationType = queryInt("animationType")
        // The queryGradientColor result is stored as returned here, without the GradientColorInfo
        // cast used for the tab background.
        moduleInfo.sectionHeaderBackgroundColor = queryGradientColor("sectionHeaderBackgroundColor")
        moduleInfo.sectionFooterBackgroundColor = queryGradientColor("sectionFooterBackgroundColor")
        moduleInfo.loadingMoreCellHideBackground = queryBoolean("isLoadingMoreCellHideBackground")
        moduleInfo.loadingMoreFailCellHideBackground =
                queryBoolean("isLoadingMoreFailCellHideBackground")
        moduleInfo.autoExposeViewType = queryInt("autoExposeViewType")
    }
}

/**
 * A plain tab module carries only the fields shared by all tab modules.
 */
fun JSONObject.toTabModuleInfo(): TabModuleInfo {
    return TabModuleInfo().also { it.processBaseTabModuleInfo(this) }
}

/**
 * Mutates the receiver rather than returning a new object, so callers must create the model first.
 * The tab and hover info are processed before the remaining shared fields are assigned.
 */
fun BaseTabModuleInfo.processBaseTabModuleInfo(jsonObject: JSONObject) {
    processTabInfo(jsonObject)
    processHoverInfo(jsonObject)
    tabConfigs = jsonObject.queryJSONArray("tabConfigs")?.toTabModuleConfigsArray()
    minShowTabCount = jsonObject.queryInt("minShowTabCount")
    backgroundColor = jsonObject.queryString("backgroundColor")
    // The safe cast keeps only a GradientColorInfo, so null or any other ColorUnionType variant
    // leaves gradientBackgroundColor null. The plain backgroundColor string is read independently.
    gradientBackgroundColor =
            jsonObject.queryGradientColor("gradientBackgroundColor") as? ColorUnionType.GradientColorInfo
    autoMargin = jsonObject.queryBoolean("autoMargin")
    marginInfo = jsonObject.queryJSONObject("marginInfo")?.toMarginInfo()
    // When the labs map holds a JSONObject under "custom", that entry is replaced in place by its
    // string map. Other entries, and a null labs, are left unchanged.
    clickMgeInfo = jsonObject.queryJSONObject("clickMgeInfo")?.toMGEInfo()?.also { mgeInfo ->
        mgeInfo.labs?.also { labs ->
            (labs["custom"] as? JSONObject)?.also { customJson ->
                labs["custom"] = customJson.toStringMap()
            }
        }
    }
    // Unlike clickMgeInfo, the view MGE info is stored without rewriting its "custom" labs entry.
    viewMgeInfo = jsonObject.queryJSONObject("viewMgeInfo")?.toMGEInfo()
}

/**
 * A container module holds only a config key and the keys of its child modules.
 */
fun JSONObject.toContainerModuleInfo(): ContainerModuleInfo {
    return ContainerModuleInfo().also { containerInfo ->
        containerInfo.configKey = queryString("configKey")
        containerInfo.moduleKeys = queryJSONArray("moduleKeys")?.toModuleKeys()
    }
}

fun JSONObject.toScrollTabModuleInfo(): ScrollTabModuleInfo {
    return ScrollTabModuleInfo().also { scrollTabInfo ->
        scrollTabInfo.processBaseTabModuleInfo(this)
        scrollTabInfo.lazyLoad = queryBoolean("lazyLoad")
        scrollTabInfo.contentBackgroundColor = queryString("contentBackgroundColor")
        scrollTabInfo.independentWhiteBoard = queryBoolean("independentWhiteBoard")
        scrollTabInfo.maxLoadedTabCount = queryInt("maxLoadedTabCount")
        scrollTabInfo.disableHorizontalScroll = queryBoolean("disableHorizontalScroll")
    }
}

fun JSONObject.toTabModuleConfigInfo(): TabModuleConfigInfo {
    return TabModuleConfigInfo().also { configInfo ->
        configInfo.title = queryString("title")
        configInfo.configKey = queryString("configKey")
        configInfo.moduleKeys = queryJSONArray("moduleKeys")?.toModuleKeys()
        // The extra key pair mirrors configKey and moduleKeys, and is converted the same way.
        configInfo.extraConfigKey = queryString("extraConfigKey")
        configInfo.extraModuleKeys = queryJSONArray("extraModuleKeys")?.toModuleKeys()
        configInfo.extraInfo = queryJSONObject("extraInfo")?.toHashMap()
        configInfo.vcSetting = queryJSONObject("vcSetting")?.toTabModulesVCInfo()
    }
}

/**
 * For example, a three-element array whose middle entry gives no object yields a two-item list.
 * Later configs then shift down one index, so list positions need not match array positions.
 */
fun JSONArray.toTabModuleConfigsArray(): ArrayList<TabModuleConfigInfo> {
    return ArrayList<TabModuleConfigInfo>().also { tabModuleConfigs ->
        for (index in 0 until length()) {
            queryJSONObject(index)?.toTabModuleConfigInfo()?.also {
                tabModuleConfigs.add(it)
            }
        }
    }
}

fun JSONArray.toSectionsArray(): ArrayList<SectionInfo> {
    return ArrayList<SectionInfo>().also { sectionsArray ->
        for (index in 0 until length()) {
            // Entries are skipped both when no object is found at the index and when parseSection
            // returns null.
            queryJSONObject(index)?.parseSection()?.also { sectionsArray.add(it) }
        }
    }
}
