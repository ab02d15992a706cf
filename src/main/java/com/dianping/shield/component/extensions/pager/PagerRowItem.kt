/*
 * Collects the settings for a paging row through chainable setters, each of which stores one value
 * and returns the same item. Dimensions are taken as Float values, and PagerRowNodeProcessor
 * converts them with ViewUtils.dip2px into the Int fields of a PagerRow. Counts, flags, listeners
 * and attach views are copied across unchanged. Initializing the class registers a
 * PagerRowExtension for it, so that extension's processors handle these items. clear() brings
 * every field back to its declared default.
 */
package com.dianping.shield.component.extensions.pager

import com.dianping.picassomodule.widget.scroll.PagerView
import com.dianping.picassomodule.widget.scroll.pager.OnPageSelectedListener
import com.dianping.shield.component.extensions.common.BaseScrollableRowItem
import com.dianping.shield.extensions.ExtensionRegistry
import com.dianping.shield.node.useritem.ViewItem

import kotlin.jvm.JvmField

open class PagerRowItem : BaseScrollableRowItem() {

    /**
     * Copied to PagerRow.pageIndex, which the painting callback passes to setSelectedIndex on each
     * bind; the default is -1.
     */
    @JvmField
    var pageIndex: Int = -1
    @JvmField
    var marginTop: Float = 0f
    @JvmField
    var marginBottom: Float = 0f
    @JvmField
    var marginLeft: Float = 0f
    @JvmField
    var marginRight: Float = 0f
    @JvmField
    var xGap: Float = 0f
    @JvmField
    var yGap: Float = 0f
    @JvmField
    var isLoop: Boolean = false
    @JvmField
    var isVertical: Boolean = false
    @JvmField
    var isGallery: Boolean = false
    @JvmField
    var galleryGap: Float = 0f
    @JvmField
    var rowCount: Int = 1
    @JvmField
    var colCount: Int = 1
    @JvmField
    var triggeredAttachView: ViewItem? = null
    @JvmField
    var normalAttachViewItem: ViewItem? = null
    /**
     * Copied as an Int, without the dip2px conversion that the Float dimensions get.
     */
    @JvmField
    var triggerDistance: Int = 0
    @JvmField
    var onPageSelectedListener: OnPageSelectedListener? = null
    @JvmField
    var onBouncyBackListener: PagerView.OnBouncyBackListener? = null
    @JvmField
    var onTriggerStatusChangeListener: PagerView.OnTriggerStatusChangeListener? = null
    /**
     * Passed unconverted to setAutoPlay; at the default of 0, autoplay stays off.
     */
    @JvmField
    var autoLoopInterval: Int = 0
    @JvmField
    var scrollEnabled: Boolean = true
    /**
     * It has no setter here; it can be set through the field and is copied to PagerRow as is.
     */
    @JvmField
    var currentPageNo: Int? = null
    @JvmField
    var autoHeight: Boolean = false
    /**
     * Handed to PagerRow as the same list object, so changes made here after processing show on
     * the row.
     */
    @JvmField
    var heightList: MutableList<Int> = mutableListOf()

    companion object {
        // The registry keys on PagerRowItem::class.java exactly, and one PagerRowExtension
        // instance serves every item.
        init {
            // Register the pager row extension when the item class is loaded
            ExtensionRegistry.register(PagerRowItem::class.java, PagerRowExtension())
        }
    }

    fun setPageIndex(pageIndex: Int): PagerRowItem {
        this.pageIndex = pageIndex
        return this
    }

    /**
     * Arguments go in top, right, bottom, left order, which differs from the field order. For
     * example, setMargin(8f, 12f, 8f, 12f) gives 12 on both sides. PagerRowNodeProcessor later
     * converts each value with dip2px.
     */
    fun setMargin(marginTop: Float, marginRight: Float, marginBottom: Float, marginLeft: Float): PagerRowItem {
        this.marginTop = marginTop
        this.marginRight = marginRight
        this.marginBottom = marginBottom
        this.marginLeft = marginLeft
        return this
    }

    fun setXGap(xGap: Float): PagerRowItem {
        this.xGap = xGap
        return this
    }

    fun setYGap(yGap: Float): PagerRowItem {
        this.yGap = yGap
        return this
    }

    fun setNormalAttachViewItem(normalAttachViewItem: ViewItem?): PagerRowItem {
        this.normalAttachViewItem = normalAttachViewItem
        return this
    }

    fun setTriggeredAttachViewItem(triggeredAttachView: ViewItem?): PagerRowItem {
        this.triggeredAttachView = triggeredAttachView
        return this
    }

    /**
     * Stores the listener as onBouncyBackListener. The painting callback calls its onBouncyBack()
     * from the ScrollView footer action, while attached-status changes go to
     * onTriggerStatusChangeListener instead.
     */
    fun setAttachedStatusChangedListener(listener: PagerView.OnBouncyBackListener): PagerRowItem {
        this.onBouncyBackListener = listener
        return this
    }

    fun setOnPageSelectedListener(listener: OnPageSelectedListener): PagerRowItem {
        this.onPageSelectedListener = listener
        return this
    }

    fun setOnTriggerStatusChangeListener(listener: PagerView.OnTriggerStatusChangeListener): PagerRowItem {
        this.onTriggerStatusChangeListener = listener
        return this
    }

    /**
     * rowCount and colCount reach ScrollView.setLayoutConfig unchanged.
     */
    fun setRowCount(rowCount: Int): PagerRowItem {
        this.rowCount = rowCount
        return this
    }

    fun setColCount(colCount: Int): PagerRowItem {
        this.colCount = colCount
        return this
    }

    fun setIsLoop(isLoop: Boolean): PagerRowItem {
        this.isLoop = isLoop
        return this
    }

    fun setIsVertical(isVertical: Boolean): PagerRowItem {
        this.isVertical = isVertical
        return this
    }

    fun setIsGallery(isGallery: Boolean): PagerRowItem {
        this.isGallery = isGallery
        return this
    }

    fun setScrollEnabled(scrollEnabled: Boolean): PagerRowItem {
        this.scrollEnabled = scrollEnabled
        return this
    }

    fun setAutoLoopInterval(autoLoopInterval: Int): PagerRowItem {
        this.autoLoopInterval = autoLoopInterval
        return this
    }

    fun setTriggerDistance(triggerDistance: Int): PagerRowItem {
        this.triggerDistance = triggerDistance
        return this
    }

    /**
     * Converted with dip2px and passed to setGalleryGap on each bind; isGallery goes separately to
     * setScrollStyle.
     */
    fun setGalleryGap(galleryGap: Float): PagerRowItem {
        this.galleryGap = galleryGap
        return this
    }

    fun setAutoHeight(autoHeight: Boolean): PagerRowItem {
        this.autoHeight = autoHeight
        return this
    }

    /**
     * Resets each field to its initializer value. heightList is emptied in place rather than
     * replaced, so a PagerRow that was given this list is emptied too.
     */
    override fun clear() {
        super.clear()
        pageIndex = -1
        marginTop = 0f
        marginBottom = 0f
        marginLeft = 0f
        marginRight = 0f
        xGap = 0f
        yGap = 0f
        isLoop = false
        isVertical = false
        isGallery = false
        galleryGap = 0f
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
