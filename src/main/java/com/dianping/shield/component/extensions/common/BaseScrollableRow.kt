package com.dianping.shield.component.extensions.common

import com.dianping.shield.component.utils.ComponentScrollEventHelper

/**
 * The page row of a scrollable container row item (a pager): the margins around its pages (in
 * pixels) and what hands its view its scroll events' dispatcher.
 */
open class BaseScrollableRow : CommonContainerRow() {
    @JvmField
    var extraMarginTop = 0
    @JvmField
    var extraMarginRight = 0
    @JvmField
    var extraMarginBottom = 0
    @JvmField
    var extraMarginLeft = 0
    @JvmField
    var scrollEventDispatcherProvider: ComponentScrollEventHelper.IEventDispatcherProvider? = null

    override fun clear() {
        super.clear()
        extraMarginTop = 0
        extraMarginRight = 0
        extraMarginBottom = 0
        extraMarginLeft = 0
        scrollEventDispatcherProvider = null
    }
}
