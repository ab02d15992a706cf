/*
 * Holds a pager row's settings in the form the view layer reads: margins, gaps and gallery gap as
 * Int values, plus layout counts, looping, attach views and listeners. PagerRowNodeProcessor fills
 * it from a PagerRowItem. RecyclerPagerPaintingCallback reads it on each bind and writes pageIndex
 * back whenever the pager reports a new page. clear() restores every field's declared default.
 */
package com.dianping.shield.component.extensions.pager

import com.dianping.picassomodule.widget.scroll.PagerView
import com.dianping.picassomodule.widget.scroll.pager.OnPageSelectedListener
import com.dianping.shield.component.extensions.common.BaseScrollableRow
import com.dianping.shield.node.useritem.ViewItem

import kotlin.jvm.JvmField

class PagerRow : BaseScrollableRow() {
    //页面偏移索引
    @JvmField
    var pageIndex: Int = -1
    @JvmField
    var marginTop: Int = 0
    @JvmField
    var marginBottom: Int = 0
    @JvmField
    var marginLeft: Int = 0
    @JvmField
    var marginRight: Int = 0
    @JvmField
    var xGap: Int = 0
    @JvmField
    var yGap: Int = 0
    @JvmField
    var isLoop: Boolean = false
    @JvmField
    var isVertical: Boolean = false
    @JvmField
    var isGallery: Boolean = false
    @JvmField
    var galleryGap: Int = 0
    /**
     * rowCount and colCount default to 1 and are passed to ScrollView.setLayoutConfig on each
     * bind.
     */
    @JvmField
    var rowCount: Int = 1
    @JvmField
    var colCount: Int = 1
    @JvmField
    var triggeredAttachView: ViewItem? = null
    @JvmField
    var normalAttachViewItem: ViewItem? = null
    @JvmField
    var triggerDistance: Int = 0
    @JvmField
    var onPageSelectedListener: OnPageSelectedListener? = null
    @JvmField
    var onBouncyBackListener: PagerView.OnBouncyBackListener? = null
    @JvmField
    var onTriggerStatusChangeListener: PagerView.OnTriggerStatusChangeListener? = null
    @JvmField
    var autoLoopInterval: Int = 0
    @JvmField
    var scrollEnabled: Boolean = true
    @JvmField
    var currentPageNo: Int? = null
    @JvmField
    var autoHeight: Boolean = false
    /**
     * PagerRowNodeProcessor assigns the item's own list object here, not a copy, so clearing the
     * list on either side empties both; the painting callback passes it with autoHeight to
     * setAutoHeight.
     */
    @JvmField
    var heightList: MutableList<Int> = mutableListOf()

    /**
     * Resets each field to its initializer value, so a cleared row matches a new one;
     * super.clear() runs first for the base fields.
     */
    override fun clear() {
        super.clear()
        pageIndex = -1
        marginTop = 0
        marginBottom = 0
        marginLeft = 0
        marginRight = 0
        xGap = 0
        yGap = 0
        isLoop = false
        isVertical = false
        isGallery = false
        galleryGap = 0
        rowCount = 1
        colCount = 1
        triggeredAttachView = null
        normalAttachViewItem = null
        triggerDistance = 0
        onPageSelectedListener = null
        onBouncyBackListener = null
        onTriggerStatusChangeListener = null
        autoLoopInterval = 0
        scrollEnabled = true
        currentPageNo = null
        autoHeight = false
        heightList.clear()
    }
}
