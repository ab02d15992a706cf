package com.dianping.shield.dynamic.model.view

/**
 * A view a module pops over the page: its show and dismiss animations, and the script functions
 * told when the mask is tapped and when it is dismissed.
 */
class PopViewInfo : FixedMarginViewInfo() {
    var showAnimationType: Int? = null
    var dismissAnimationType: Int? = null
    var onTapMask: String? = null
    var onDismiss: String? = null
}
