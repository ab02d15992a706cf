/*
 * Holds a tab row's settings as nullable properties that all start null: it implements HoverInfo,
 * ExposeInfo and TabInfo, declares each override they need, and adds five fields of its own; no
 * member computes or checks anything.
 */
package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ColorUnionType
import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.extra.HoverInfo
import com.dianping.shield.dynamic.model.extra.MarginInfo
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType
import com.dianping.shield.dynamic.model.view.TabInfo
import com.dianping.shield.dynamic.model.view.TabViewInfo
import com.dianping.shield.dynamic.model.view.ViewInfo

/**
 * A tab row: its titles, the tab first selected, whether it hovers, and its content margin.
 */
class TabCellInfo : CellInfo.BaseCellInfo(), HoverInfo, ExposeInfo, TabInfo {
    /**
     * These ten hover members match HoverCellInfo's one for one, so hover handling can take either
     * class as a HoverInfo.
     */
    override var alwaysHover: Boolean? = null
    override var hoverOffset: Float? = null
    override var autoOffset: Boolean? = null
    override var showTopLine: Boolean? = null
    override var showBottomLine: Boolean? = null
    override var showShadow: Boolean? = null
    override var zPosition: Int? = null
    override var autoStopHover: Boolean? = null
    override var autoStopHoverType: Int? = null
    override var onHoverStatusChanged: String? = null
    override var exposeDelay: Int? = null
    override var exposeCallback: String? = null
    override var appearOnScreenCallback: String? = null
    override var disappearFromScreenCallback: String? = null
    override var textSize: Int? = null
    override var selectedTextSize: Int? = null
    override var titleColor: String? = null
    override var selectedTitleColor: String? = null
    override var titleFont: Int? = null
    override var selectedTitleFont: Int? = null
    override var tabWidth: Int? = null
    override var tabHeight: Int? = null
    override var xGap: Int? = null
    override var slideBarColor: String? = null
    override var slideBarIsAbove: Boolean? = null
    override var slideBarGradientColor: ColorUnionType.GradientColorInfo? = null
    override var slideBarWidth: Int? = null
    override var slideBarHeight: Int? = null
    override var slideBarIsRounded: Boolean? = null
    override var slideBarWrapTitle: Boolean? = null
    override var ratioForSlideBarWidth: Int? = null
    /**
     * selectIndex and initialSelectedIndex are separate fields, and nothing here keeps them in
     * step.
     */
    override var selectIndex: Int? = null
    override var onSelect: String? = null
    /**
     * Tab children are TabViewInfo, while the background and mask use ExtraViewUnionType, as in
     * the scroll cell.
     */
    override var children: ArrayList<TabViewInfo>? = null
    override var backgroundView: ExtraViewUnionType? = null
    override var maskView: ExtraViewUnionType? = null
    override var slideBar: ViewInfo? = null
    var buttonTitles: ArrayList<String>? = null
    var initialSelectedIndex: Int? = null
    /**
     * enableHover sits beside the alwaysHover override, with no link between the two in this
     * class.
     */
    var enableHover: Boolean? = null
    /**
     * This is the same pair, with the same types, as in ScrollCellInfo.
     */
    var autoContentMargin: Boolean? = null
    var contentMarginInfo: MarginInfo? = null
}
