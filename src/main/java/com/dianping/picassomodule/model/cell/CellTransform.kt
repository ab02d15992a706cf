/*
 * Builds typed cell models from a cell's JSON description. parseCellInfo picks the concrete kind
 * from the integer "type" field and hands the same JSON to one builder. Each builder first fills
 * the fields that every cell shares through processBaseCellInfo. It then applies whichever shared
 * view, hover, expose or tab helpers fit its kind, and finally reads its own keys. JSON arrays of
 * child views, sizes and titles become lists that drop entries the query helpers give null for.
 */
package com.dianping.picassomodule.model.cell

import com.dianping.picassomodule.model.queryBoolean
import com.dianping.picassomodule.model.queryGradientColor
import com.dianping.picassomodule.model.queryInt
import com.dianping.picassomodule.model.queryJSONArray
import com.dianping.picassomodule.model.queryJSONObject
import com.dianping.picassomodule.model.queryString
import com.dianping.picassomodule.model.toStringMap
import com.dianping.picassomodule.model.extra.processExposeInfo
import com.dianping.picassomodule.model.extra.processHoverInfo
import com.dianping.picassomodule.model.extra.processTabInfo
import com.dianping.picassomodule.model.extra.toMGEInfo
import com.dianping.picassomodule.model.extra.toMarginInfo
import com.dianping.picassomodule.model.extra.toMidasInfo
import com.dianping.picassomodule.model.vc.toSeparatorLineInfo
import com.dianping.picassomodule.model.view.processBaseViewInfo
import com.dianping.picassomodule.model.view.toExtraViewInfo
import com.dianping.picassomodule.model.view.toGridItemViewInfo
import com.dianping.picassomodule.model.view.toScrollAttachViewInfo
import com.dianping.picassomodule.model.view.toViewInfo
import com.dianping.shield.dynamic.model.cell.CellInfo
import com.dianping.shield.dynamic.model.cell.GridCellInfo
import com.dianping.shield.dynamic.model.cell.HoverCellInfo
import com.dianping.shield.dynamic.model.cell.NormalCellInfo
import com.dianping.shield.dynamic.model.cell.ScrollCellInfo
import com.dianping.shield.dynamic.model.cell.TabCellInfo
import com.dianping.shield.dynamic.model.extra.ColorUnionType
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType
import com.meituan.android.paladin.b
import org.json.JSONObject

private val paladinRecord = b.a("282f7eca857547ca28a8ba6438770ba1")

/**
 * Mapping: 0 normal, 1 grid, 2 scroll, 3 hover with hoverTop true, 4 hover with hoverTop false, 5
 * tab. Any other value, or a missing type, falls back to a normal cell. Although the return type
 * is nullable, the value built here is never null.
 */
fun JSONObject.parseCellInfo(): CellInfo.BaseCellInfo? {
    val result: CellInfo.BaseCellInfo = when (queryInt("type")) {
        0 -> toNormalCellInfo()
        1 -> toGridCellInfo()
        2 -> toScrollCellInfo()
        3 -> toHoverCellInfo(true)
        4 -> toHoverCellInfo(false)
        5 -> toTabCellInfo()
        else -> toNormalCellInfo()
    }
    return result
}

/**
 * A null json leaves the cell untouched. Otherwise every shared field below is overwritten, so an
 * absent key sets its field to whatever the query yields for it.
 */
fun CellInfo.BaseCellInfo.processBaseCellInfo(json: JSONObject?) {
    if (json != null) {
        identifier = json.queryString("identifier")
        backgroundColor = json.queryString("backgroundColor")
        // A value that is not a GradientColorInfo becomes null through the safe cast instead of
        // throwing.
        gradientBackgroundColor = json.queryGradientColor("gradientBackgroundColor") as? ColorUnionType.GradientColorInfo
        selectionStyle = json.queryInt("selectionStyle")
        autoMargin = json.queryBoolean("autoMargin")
        marginInfo = json.queryJSONObject("marginInfo")?.toMarginInfo()
        separatorLineStyle = json.queryInt("separatorLineStyle")
        separatorLineInfo = json.queryJSONObject("separatorLineInfo")?.toSeparatorLineInfo()
        viewMgeInfo = json.queryJSONObject("viewMgeInfo")?.toMGEInfo()
        clickMgeInfo = json.queryJSONObject("clickMgeInfo")?.toMGEInfo()
        midasInfo = json.queryJSONObject("midasInfo")?.toMidasInfo()
    }
}

fun JSONObject.toNormalCellInfo(): NormalCellInfo {
    return NormalCellInfo().apply {
        processBaseCellInfo(this@toNormalCellInfo)
        processBaseViewInfo(this@toNormalCellInfo)
        processExposeInfo(this@toNormalCellInfo)
        reuseIdentifier = queryString("reuseIdentifier")
        showArrow = queryBoolean("showArrow")
        arrowPositionType = queryInt("arrowPositionType")
        arrowOffset = queryInt("arrowOffset")
        arrowTintColor = queryString("arrowTintColor")
        clipToBounds = queryBoolean("clipToBounds")
        // Leading and trailing sets use the same converter independently, and a missing object
        // leaves only that side null.
        leadingActionsConfiguration = queryJSONObject("leadingActionsConfiguration")?.toActionsConfigurationInfo()
        trailingActionsConfiguration = queryJSONObject("trailingActionsConfiguration")?.toActionsConfigurationInfo()
    }
}

/**
 * hoverTop comes from the caller (type 3 or 4), not from the JSON.
 */
fun JSONObject.toHoverCellInfo(hoverTop: Boolean): HoverCellInfo {
    return HoverCellInfo().apply {
        processBaseCellInfo(this@toHoverCellInfo)
        processBaseViewInfo(this@toHoverCellInfo)
        processHoverInfo(this@toHoverCellInfo)
        processExposeInfo(this@toHoverCellInfo)
        this.hoverTop = hoverTop
        // autoKeyboardAware is read only when hoverTop is false; otherwise it keeps the value
        // HoverCellInfo starts with.
        if (!hoverTop) {
            autoKeyboardAware = queryBoolean("autoKeyboardAware")
        }
    }
}

fun JSONObject.toGridCellInfo(): GridCellInfo {
    return GridCellInfo().apply {
        processBaseCellInfo(this@toGridCellInfo)
        processExposeInfo(this@toGridCellInfo)
        reuseIdentifier = queryString("reuseIdentifier")
        // colCount defaults to 0 when absent, while rowCount, height and the gaps may stay null.
        colCount = queryInt("colCount") ?: 0
        rowCount = queryInt("rowCount")
        gridHeight = queryInt("height")
        // Children keep JSON order, but entries that give null are dropped, so list positions can
        // differ from the source array.
        children = queryJSONArray("viewInfos")?.let { array ->
            (0 until array.length()).mapNotNullTo(ArrayList()) { index ->
                array.queryJSONObject(index)?.toGridItemViewInfo()
            }
        }
        // Background and mask are each wrapped in ExtraViewUnionType.ExtraViewInfo only when their
        // object is present.
        backgroundView = queryJSONObject("backgroundViewInfo")?.toExtraViewInfo()?.let {
            ExtraViewUnionType.ExtraViewInfo(it)
        }
        maskView = queryJSONObject("maskViewInfo")?.toExtraViewInfo()?.let {
            ExtraViewUnionType.ExtraViewInfo(it)
        }
        xGap = queryInt("xGap")
        yGap = queryInt("yGap")
        // Row heights and column widths are kept as strings. Null entries are dropped, so ["10",
        // null, "20"] gives ["10", "20"].
        gridRowHeights = queryJSONArray("gridRowHeights")?.let { jsonArray ->
            (0 until jsonArray.length()).mapNotNullTo(ArrayList()) { index ->
                jsonArray.queryString(index)
            }
        }
        gridColWidths = queryJSONArray("gridColWidths")?.let { jsonArray ->
            (0 until jsonArray.length()).mapNotNullTo(ArrayList()) { index ->
                jsonArray.queryString(index)
            }
        }
        // Every row is kept, even when it is missing or empty in the JSON
        gridAreas = queryJSONArray("gridAreas")?.let { jsonArray ->
            (0 until jsonArray.length()).mapTo(ArrayList()) { index ->
                ArrayList<String>().apply {
                    // A row for which queryJSONArray gives null becomes an empty list at the same
                    // position. For example, a first row ["a","b"] and an unreadable second row
                    // give [["a","b"], []].
                    jsonArray.queryJSONArray(index)?.let { row ->
                        for (column in 0 until row.length()) {
                            // Inside a row, names that queryString gives null for are dropped, so
                            // later names move one column to the left.
                            row.queryString(column)?.let { add(it) }
                        }
                    }
                }
            }
        }
        gridSelectionStyle = queryInt("gridSelectionStyle")
        gridSeparatorLineStyle = queryInt("gridSeparatorLineStyle")
        gridSeparatorLineColor = queryString("gridSeparatorLineColor")
    }
}

fun JSONObject.toScrollCellInfo(): ScrollCellInfo {
    return ScrollCellInfo().apply {
        processBaseCellInfo(this@toScrollCellInfo)
        processExposeInfo(this@toScrollCellInfo)
        scrollStyle = queryInt("scrollStyle")
        scrollDirection = queryInt("scrollDirection")
        colCount = queryInt("colCount")
        rowCount = queryInt("rowCount")
        children = queryJSONArray("viewInfos")?.let { array ->
            (0 until array.length()).mapNotNullTo(ArrayList()) { index ->
                array.queryJSONObject(index)?.let {
                    // An empty object {} is skipped instead of producing a blank view, and so is
                    // any entry queryJSONObject gives null for.
                    if (it.length() <= 0) {
                        null
                    } else {
                        ExtraViewUnionType.ExtraViewInfo(it.toExtraViewInfo())
                    }
                }
            }
        }
        backgroundView = queryJSONObject("backgroundViewInfo")?.toExtraViewInfo()?.let {
            ExtraViewUnionType.ExtraViewInfo(it)
        }
        maskView = queryJSONObject("maskViewInfo")?.toExtraViewInfo()?.let {
            ExtraViewUnionType.ExtraViewInfo(it)
        }
        // The attach view has its own converter and is stored without the ExtraViewInfo wrapper.
        attachView = queryJSONObject("attachViewInfo")?.toScrollAttachViewInfo()

        attachTriggerDistance = queryInt("attachTriggerDistance")
        xGap = queryInt("xGap")
        yGap = queryInt("yGap")
        galleryGap = queryInt("galleryGap")
        // Interval is given in seconds
        autoLoopInterval = queryInt("autoLoopInterval")?.let {
            // The value is multiplied into milliseconds, so 3 becomes 3000. An absent key stays
            // null.
            it * 1000
        }
        // onPageChanged falls back to an empty string, whereas onAttachTriggered may stay null.
        onPageChanged = queryString("pageChangedCallBack") ?: ""
        onAttachTriggered = queryString("attachTriggeredCallBack")
        scrollEnabled = queryBoolean("scrollEnabled")
        pageIndex = queryInt("pageIndex")
        enableAdaptiveCellHeight = queryBoolean("enableAdaptiveCellHeight")
        enableAdaptiveCellHeightAnimation = queryBoolean("enableAdaptiveCellHeightAnimation")
        autoContentMargin = queryBoolean("autoContentMargin")
        contentMarginInfo = queryJSONObject("contentMarginInfo")?.toMarginInfo()
    }
}

fun JSONObject.toTabCellInfo(): TabCellInfo {
    return TabCellInfo().apply {
        processBaseCellInfo(this@toTabCellInfo)
        processHoverInfo(this@toTabCellInfo)
        processExposeInfo(this@toTabCellInfo)
        processTabInfo(this@toTabCellInfo)
        // Titles keep their JSON order, and entries that give null are dropped.
        buttonTitles = queryJSONArray("buttonTitles")?.let { jsonArray ->
            (0 until jsonArray.length()).mapNotNullTo(ArrayList()) { index ->
                jsonArray.queryString(index)
            }
        }
        initialSelectedIndex = queryInt("initialSelectedIndex")
        enableHover = queryBoolean("enableHover")
        autoContentMargin = queryBoolean("autoContentMargin")
        contentMarginInfo = queryJSONObject("contentMarginInfo")?.toMarginInfo()
        // The custom lab arrives as a JSON object and is stored as a string map
        clickMgeInfo?.let { info ->
            info.labs?.let { labs ->
                val customLabs = labs["custom"] as? JSONObject
                // clickMgeInfo was filled by processBaseCellInfo at the top of this builder, so
                // this conversion must stay after that call. Only a "custom" value that is a
                // JSONObject is replaced; any other value is left as it is.
                customLabs?.let {
                    labs["custom"] = it.toStringMap()
                }
            }
        }
    }
}
