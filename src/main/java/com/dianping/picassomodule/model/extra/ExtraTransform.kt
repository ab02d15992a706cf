/*
 * Converts parsed JSON objects into model objects for tracking, margins, ad links, exposure, hover
 * and tabs. The to* extensions on JSONObject build and return a fresh model, while the process*
 * extensions fill fields of an existing model from a given JSONObject. Keys that are absent leave
 * nullable fields null, and some string fields fall back to an empty string instead.
 * processTabInfo nests these calls: each tab child goes through toTabViewInfo, which in turn uses
 * toIndexPath for its anchor.
 */
package com.dianping.picassomodule.model.extra

import com.dianping.picassomodule.model.queryBoolean
import com.dianping.picassomodule.model.queryGradientColor
import com.dianping.picassomodule.model.queryInt
import com.dianping.picassomodule.model.queryJSONArray
import com.dianping.picassomodule.model.queryJSONObject
import com.dianping.picassomodule.model.queryString
import com.dianping.picassomodule.model.toHashMap
import com.dianping.picassomodule.model.toStringMap
import com.dianping.picassomodule.model.view.processBaseViewInfo
import com.dianping.picassomodule.model.view.toExtraViewInfo
import com.dianping.picassomodule.model.view.toViewInfo
import com.dianping.shield.dynamic.model.extra.ColorUnionType
import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.extra.HoverInfo
import com.dianping.shield.dynamic.model.extra.MGEInfo
import com.dianping.shield.dynamic.model.extra.MPTInfo
import com.dianping.shield.dynamic.model.extra.MarginInfo
import com.dianping.shield.dynamic.model.extra.MidasInfo
import com.dianping.shield.dynamic.model.vc.ModuleKeyUnionType
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType
import com.dianping.shield.dynamic.model.view.TabInfo
import com.dianping.shield.dynamic.model.view.TabViewInfo
import com.dianping.shield.entity.IndexPath
import com.meituan.android.paladin.b
import org.json.JSONArray
import org.json.JSONObject

private val paladinInit = b.a("b8f589115bf51516ecfea0cc7646faec")

fun JSONObject.toMPTInfo(): MPTInfo {
    val self = MPTInfo()
    // category and cid fall back to an empty string when missing, while labs stays null when there
    // is no labs object.
    self.category = this.queryString("category") ?: ""
    self.cid = this.queryString("cid") ?: ""
    self.labs = this.queryJSONObject("labs")?.toHashMap()
    return self
}

fun JSONObject.toMGEInfo(): MGEInfo {
    val self = MGEInfo()
    self.category = this.queryString("category") ?: ""
    self.bid = this.queryString("bid") ?: ""
    // Unlike category and bid, cid keeps null when the key is missing.
    self.cid = this.queryString("cid")
    self.labs = this.queryJSONObject("labs")?.toHashMap()
    return self
}

fun JSONObject.toMarginInfo(): MarginInfo {
    val self = MarginInfo()
    // Each margin is taken as queryInt returns it, with no default applied here.
    self.leftMargin = this.queryInt("leftMargin")
    self.rightMargin = this.queryInt("rightMargin")
    self.topMargin = this.queryInt("topMargin")
    self.bottomMargin = this.queryInt("bottomMargin")
    return self
}

fun JSONObject.toMidasInfo(): MidasInfo {
    val self = MidasInfo()
    self.feedback = this.queryString("feedback") ?: ""
    self.viewURLs = this.queryJSONArray("viewURLs")?.let {
        // The array keeps the JSON array's length, and any element that is not a String becomes an
        // empty string so positions match the input, e.g. ["a", 5] gives ["a", ""].
        Array<String>(it.length()) {i -> it[i] as? String ?: ""}
    }
    self.clickURLs = this.queryJSONArray("clickURLs")?.let {
        Array<String>(it.length()) {i -> it[i] as? String ?: ""}
    }
    self.extra = this.queryJSONObject("extra")?.toStringMap()
    return self
}
/**
 * Every field is assigned unconditionally, so a key missing from jsonObject replaces any earlier
 * value with the query's result for that key.
 */
fun ExposeInfo.processExposeInfo(jsonObject: JSONObject) {
    this.exposeDelay = jsonObject.queryInt("exposeDelay")
    this.exposeCallback = jsonObject.queryString("exposeCallback")
    this.appearOnScreenCallback = jsonObject.queryString("appearOnScreenCallback")
    this.disappearFromScreenCallback = jsonObject.queryString("disappearFromScreenCallback")
}
fun HoverInfo.processHoverInfo(jsonObject: JSONObject) {
    this.alwaysHover = jsonObject.queryBoolean("alwaysHover")
    // The offset is read as an integer and widened to Float; a null result stays null.
    this.hoverOffset = jsonObject.queryInt("hoverOffset")?.toFloat()
    this.autoOffset = jsonObject.queryBoolean("autoOffset")
    this.showTopLine = jsonObject.queryBoolean("showTopLine")
    this.showBottomLine = jsonObject.queryBoolean("showBottomLine")
    this.showShadow = jsonObject.queryBoolean("showShadow")
    this.zPosition = jsonObject.queryInt("zPosition")
    this.autoStopHover = jsonObject.queryBoolean("autoStopHover")
    this.autoStopHoverType = jsonObject.queryInt("autoStopHoverType")
    // The JSON key is hoverStatusChangedCallBack, which differs from the field name
    // onHoverStatusChanged.
    this.onHoverStatusChanged = jsonObject.queryString("hoverStatusChangedCallBack")
}
fun TabInfo.processTabInfo(jsonObject: JSONObject) {
    this.textSize = jsonObject.queryInt("textSize")
    this.selectedTextSize = jsonObject.queryInt("selectedTextSize")
    this.titleColor = jsonObject.queryString("titleColor")
    this.selectedTitleColor = jsonObject.queryString("selectedTitleColor")
    this.titleFont = jsonObject.queryInt("titleFont")
    this.selectedTitleFont = jsonObject.queryInt("selectedTitleFont")
    this.tabWidth = jsonObject.queryInt("tabWidth")
    this.tabHeight = jsonObject.queryInt("tabHeight")
    this.xGap = jsonObject.queryInt("xGap")
    this.slideBarColor = jsonObject.queryString("slideBarColor")
    this.slideBarIsAbove = jsonObject.queryBoolean("slideBarIsAbove")
    // The queried color is kept only when it is the GradientColorInfo variant; any other
    // ColorUnionType result leaves the field null.
    this.slideBarGradientColor = jsonObject.queryGradientColor("slideBarGradientColor") as? ColorUnionType.GradientColorInfo
    this.slideBarWidth = jsonObject.queryInt("slideBarWidth")
    this.slideBarHeight = jsonObject.queryInt("slideBarHeight")
    this.slideBarIsRounded = jsonObject.queryBoolean("slideBarIsRounded")
    this.slideBarWrapTitle = jsonObject.queryBoolean("slideBarWrapTitle")
    this.ratioForSlideBarWidth = jsonObject.queryInt("ratioForSlideBarWidth")
    this.selectIndex = jsonObject.queryInt("selectIndex")
    this.onSelect = jsonObject.queryString("didSelectCallback")

    // Entries of viewInfos that are not objects are skipped, so children can be shorter than the
    // array; a missing array leaves children null and an empty one gives an empty list.
    this.children = jsonObject.queryJSONArray("viewInfos")?.let {
        val children = ArrayList<TabViewInfo>()
        for (index in 0 until it.length()) {
            val child = it.queryJSONObject(index)
            if (child != null) {
                children.add(child.toTabViewInfo())
            }
        }
        children
    }
    // Both the background and the mask are wrapped in the ExtraViewInfo variant of
    // ExtraViewUnionType.
    this.backgroundView = jsonObject.queryJSONObject("backgroundViewInfo")?.let {
        ExtraViewUnionType.ExtraViewInfo(it.toExtraViewInfo())
    }
    this.maskView = jsonObject.queryJSONObject("maskViewInfo")?.let {
        ExtraViewUnionType.ExtraViewInfo(it.toExtraViewInfo())
    }
    this.slideBar = jsonObject.queryJSONObject("slideBarViewInfo")?.toViewInfo()

}

fun JSONObject.toTabViewInfo(): TabViewInfo {
    val self = TabViewInfo()
    // Shared view fields are filled by processBaseViewInfo first, then the tab-specific anchor and
    // callback are set.
    self.processBaseViewInfo(this)
    self.anchorIndexPath = this.queryJSONObject("anchorIndexPath")?.toIndexPath()
    self.onTabSelectedStatusChanged = this.queryString("tabSelectedStatusChangedCallback")
    return self
}

fun JSONObject.toIndexPath(): IndexPath {
    val self = IndexPath()
    // A missing row becomes -3 and a missing section becomes -1, e.g. {"section":2} gives row -3
    // and section 2.
    self.row = this.queryInt("row") ?: -3
    self.section = this.queryInt("section")?: -1
    return self
}

/**
 * Outer entries that are not arrays are dropped, and inner entries that are not objects are
 * dropped; each remaining object becomes a StructKey from "n" and "priority", e.g.
 * [[{"n":"a","priority":2}], 7, []] gives [[StructKey("a",2)], []].
 */
fun JSONArray.toModuleKeys(): List<List<ModuleKeyUnionType>> {
    val keys = ArrayList<MutableList<ModuleKeyUnionType>>()
    for (i in 0 until this.length()) {
        this.queryJSONArray(i)?.let {
            var key = ArrayList<ModuleKeyUnionType>()
            for (j in 0 until it.length()) {
                it.optJSONObject(j)?.let {
                    // optString yields an empty string and optInt yields 0 when the key is absent,
                    // so a bare {} still adds a key.
                    key.add(ModuleKeyUnionType.StructKey(it.optString("n"), it.optInt("priority")))
                }
            }
            // An inner array that produced no keys is still added as an empty list, keeping one
            // entry per outer array.
            keys.add(key)
        }
    }
    return keys
}
