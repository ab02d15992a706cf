package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.extra.ColorUnionType

/**
 * A tab row's look and content: its titles' sizes, colours and fonts, its tabs' size and gap, its
 * slide bar, the selected tab and the script function told of a selection, its tab views and its
 * background and mask views.
 */
interface TabInfo {
    var textSize: Int?
    var selectedTextSize: Int?
    var titleColor: String?
    var selectedTitleColor: String?
    var titleFont: Int?
    var selectedTitleFont: Int?
    var tabWidth: Int?
    var tabHeight: Int?
    var xGap: Int?
    var slideBarColor: String?
    var slideBarIsAbove: Boolean?
    var slideBarGradientColor: ColorUnionType.GradientColorInfo?
    var slideBarWidth: Int?
    var slideBarHeight: Int?
    var slideBarIsRounded: Boolean?
    var slideBarWrapTitle: Boolean?
    var ratioForSlideBarWidth: Int?
    var selectIndex: Int?
    var onSelect: String?
    var children: ArrayList<TabViewInfo>?
    var backgroundView: ExtraViewUnionType?
    var maskView: ExtraViewUnionType?
    var slideBar: ViewInfo?
}
