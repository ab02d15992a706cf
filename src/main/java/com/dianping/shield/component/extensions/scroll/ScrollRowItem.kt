/*
 * Holds the caller-facing settings of a scrolling row, with dimensions given as dp floats.
 * ScrollRowProcessor copies them onto a ScrollShieldRow, converting each dimension to whole
 * pixels.
 */
package com.dianping.shield.component.extensions.scroll

import com.dianping.picassomodule.widget.scroll.ScrollStyleHelper
import com.dianping.picassomodule.widget.scroll.ScrollView
import com.dianping.picassomodule.widget.scroll.pager.OnPageSelectedListener
import com.dianping.shield.component.extensions.common.UserItemState
import com.dianping.shield.extensions.ExtensionRegistry
import com.dianping.shield.node.useritem.ViewItem

open class ScrollRowItem : UserItemState() {
    companion object {
        /**
         * Runs when the class is first initialized, registering the factory before any
         * ScrollRowItem is processed.
         */
        init {
            ExtensionRegistry.register(ScrollRowItem::class.java, ScrollRowExtensionFactory())
        }
    }

    @JvmField
    var autoPlayInterval = 0
    @JvmField
    var pageSelectedListener: OnPageSelectedListener? = null
    @JvmField
    var autoHeight = false
    @JvmField
    var autoHeightIndexes = mutableListOf<Int>()
    @JvmField
    var scrollStyle: ScrollStyleHelper.ScrollStyle = ScrollStyleHelper.ScrollStyle.NORMAL
    @JvmField
    var itemPaddingTop = 0f
    /**
     * Lands in the row's paddingRight, which the helper uses for both view and item right padding.
     */
    @JvmField
    var itemPaddingRight = 0f
    @JvmField
    var itemPaddingBottom = 0f
    @JvmField
    var paddingLeft = 0f
    @JvmField
    var gapHorizontal = 0f
    @JvmField
    var gapVertical = 0f
    @JvmField
    var scrollEnable = true
    @JvmField
    var selectedIndex = -1
    @JvmField
    var headerItem: ViewItem? = null
    @JvmField
    var footerItem: ViewItem? = null
    @JvmField
    var footerActionListener: ScrollView.OnFooterActionListener? = null
    @JvmField
    var attachedStatusListener: ScrollView.OnAttachedStatusChangedListener? = null
    /**
     * An Int in dp, converted to Float and then to pixels by the processor. The default is -1.
     */
    @JvmField
    var attachTriggerDistance: Int = -1
    @JvmField
    var loopEnabled = false
    @JvmField
    var snapEnabled = false
    @JvmField
    var reverseOrder = false
    @JvmField
    var galleryGap = 0f
    @JvmField
    var layoutColumns:Int = 1
    @JvmField
    var layoutRows:Int = 1
    /**
     * Restores every field declared here to its initial value. autoHeightIndexes is emptied in
     * place rather than replaced.
     */
    override fun reset() {
        super.reset()
        itemPaddingTop = 0f
        itemPaddingRight = 0f
        itemPaddingBottom = 0f
        paddingLeft = 0f
        gapHorizontal = 0f
        attachTriggerDistance = -1
        headerItem = null
        footerItem = null
        attachedStatusListener = null
        footerActionListener = null
        gapVertical = 0f
        scrollEnable = true
        selectedIndex = -1
        loopEnabled = false
        snapEnabled = false
        reverseOrder = false
        galleryGap = 0f
        layoutColumns = 1
        layoutRows = 1
        autoPlayInterval = 0
        pageSelectedListener = null
        autoHeight = false
        autoHeightIndexes.clear()
        scrollStyle = ScrollStyleHelper.ScrollStyle.NORMAL
    }
}
