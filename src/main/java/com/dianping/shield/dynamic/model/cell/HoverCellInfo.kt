/*
 * Holds a hover row's settings as plain nullable properties that all start null; the overrides are
 * the members HoverInfo and ExposeInfo require, and nothing here computes or checks a value.
 */
package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.extra.HoverInfo

/**
 * A row that hovers at the page's top (or bottom, where it can follow the keyboard).
 */
class HoverCellInfo : CellInfo.BaseCellInfo(), HoverInfo, ExposeInfo {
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
    /**
     * These two belong to neither interface, so code that sees the cell only as a HoverInfo cannot
     * reach them.
     */
    var hoverTop: Boolean? = null
    var autoKeyboardAware: Boolean? = null
}
