package com.dianping.shield.dynamic.model.extra

/**
 * How an item hovers at the page's edge: always or on reaching it, its offset, lines and shadow,
 * its layer, when it stops hovering, and the script function told of its hover status.
 */
interface HoverInfo {
    var alwaysHover: Boolean?
    var hoverOffset: Float?
    var autoOffset: Boolean?
    var showTopLine: Boolean?
    var showBottomLine: Boolean?
    var showShadow: Boolean?
    var zPosition: Int?
    var autoStopHover: Boolean?
    var autoStopHoverType: Int?
    var onHoverStatusChanged: String?
}
