/*
 * Holds a sideways-scrolling cell's settings as nullable properties that all start null: the four
 * ExposeInfo members, plain Int layout and paging numbers, the onPageChanged and onAttachTriggered
 * strings, and the child, background, mask and attach view infos.
 */
package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.extra.MarginInfo
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType
import com.dianping.shield.dynamic.model.view.ScrollCellAttachViewInfo

/**
 * A cell that scrolls its children sideways, with an optional background, mask and attach view.
 */
class ScrollCellInfo : CellInfo.BaseCellInfo(), ExposeInfo {
    override var exposeDelay: Int? = null
    override var exposeCallback: String? = null
    override var appearOnScreenCallback: String? = null
    override var disappearFromScreenCallback: String? = null
    /**
     * Style and direction are bare Int codes, so nothing here limits them to known values.
     */
    var scrollStyle: Int? = null
    var scrollDirection: Int? = null
    var colCount: Int? = null
    var rowCount: Int? = null
    var attachTriggerDistance: Int? = null
    var xGap: Int? = null
    var yGap: Int? = null
    var galleryGap: Int? = null
    /** Milliseconds between automatic page turns. */
    var autoLoopInterval: Int? = null
    var onPageChanged: String? = null
    var onAttachTriggered: String? = null
    var scrollEnabled: Boolean? = null
    var pageIndex: Int? = null
    var enableAdaptiveCellHeight: Boolean? = null
    var enableAdaptiveCellHeightAnimation: Boolean? = null
    var autoContentMargin: Boolean? = null
    var contentMarginInfo: MarginInfo? = null
    /**
     * Children share ExtraViewUnionType with the background and mask, while attachView has its own
     * ScrollCellAttachViewInfo type.
     */
    var children: ArrayList<ExtraViewUnionType>? = null
    var backgroundView: ExtraViewUnionType? = null
    var maskView: ExtraViewUnionType? = null
    var attachView: ScrollCellAttachViewInfo? = null
}
