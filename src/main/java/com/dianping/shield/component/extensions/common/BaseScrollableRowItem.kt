/*
 * Adds a nullable scroll event dispatcher provider and four extra margins to a container row item;
 * clear() resets them.
 */
package com.dianping.shield.component.extensions.common

import com.dianping.shield.component.utils.ComponentScrollEventHelper

open class BaseScrollableRowItem: CommonContainerRowItem() {

    @JvmField
    var scrollEventDispatcherProvider: ComponentScrollEventHelper.IEventDispatcherProvider? = null

    @JvmField
    var extraMarginTop = 0

    @JvmField
    var extraMarginRight = 0

    @JvmField
    var extraMarginBottom = 0

    @JvmField
    var extraMarginLeft = 0

    /**
     * Resets these fields to the values a new instance starts with, after the parent's own reset.
     */
    override fun clear() {
        super.clear()
        extraMarginTop = 0
        extraMarginRight = 0
        extraMarginBottom = 0
        extraMarginLeft = 0
        scrollEventDispatcherProvider = null
    }
}
