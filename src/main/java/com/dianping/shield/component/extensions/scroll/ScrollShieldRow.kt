/*
 * Node-side state of a scrolling row. Its dimensions are held as whole pixels that
 * ScrollRowProcessor converted from the item's dp values. ScrollRowHelper reads these fields at
 * bind time. It also writes selectedIndex back on each page selection, so the row keeps the
 * current page between binds. reset returns the row to its defaults for reuse.
 */
package com.dianping.shield.component.extensions.scroll

import com.dianping.picassomodule.widget.scroll.ScrollStyleHelper
import com.dianping.picassomodule.widget.scroll.ScrollView
import com.dianping.picassomodule.widget.scroll.pager.OnPageSelectedListener
import com.dianping.shield.component.extensions.common.ItemViewState
import com.dianping.shield.node.useritem.ViewItem

/*
 * 滚动容器
 * */
class ScrollShieldRow : ItemViewState() {
    /**
     * Together with layoutRows, passed to setLayoutConfig as the grid shape.
     */
    @JvmField
    var layoutColumns:Int = 1
    @JvmField
    var layoutRows:Int = 1
    @JvmField
    var autoPlayInterval:Int = 0
    @JvmField
    var pageSelectedListener: OnPageSelectedListener? = null
    @JvmField
    var autoHeight = false
    /**
     * Holds the same list object as the source ScrollRowItem, not a copy.
     */
    @JvmField
    var autoHeightIndexes = mutableListOf<Int>()
    @JvmField
    var scrollStyle: ScrollStyleHelper.ScrollStyle = ScrollStyleHelper.ScrollStyle.NORMAL
    @JvmField
    var itemPaddingTop = 0
    @JvmField
    var paddingRight = 0
    @JvmField
    var itemPaddingBottom = 0
    @JvmField
    var paddingLeft = 0
    @JvmField
    var gapHorizontal = 0
    @JvmField
    var gapVertical = 0
    @JvmField
    var scrollEnable = true
    @JvmField
    var headerItem: ViewItem? = null
    @JvmField
    var footerItem: ViewItem? = null
    @JvmField
    var attachTriggerDistance = -1
    @JvmField
    var attachedStatusListener: ScrollView.OnAttachedStatusChangedListener? = null
    @JvmField
    var footerActionListener: ScrollView.OnFooterActionListener? = null
    /**
     * Set from the item during processing and overwritten on every page selection.
     */
    @JvmField
    var selectedIndex = -1
    @JvmField
    var loopEnabled = false
    @JvmField
    var snapEnabled = false
    @JvmField
    var reverseOrder = false
    @JvmField
    var galleryGap = 0

    /**
     * Resets the 24 fields declared here. Fields declared by ItemViewState are left to
     * super.reset().
     */
    override fun reset() {
        super.reset()
        itemPaddingTop = 0
        paddingRight = 0
        itemPaddingBottom = 0
        paddingLeft = 0
        gapHorizontal = 0
        headerItem = null
        footerItem = null
        attachTriggerDistance = -1
        attachedStatusListener = null
        footerActionListener = null
        gapVertical = 0
        scrollEnable = true
        selectedIndex = -1
        loopEnabled = false
        snapEnabled = false
        reverseOrder = false
        galleryGap = 0
        layoutColumns = 1
        layoutRows = 1
        autoPlayInterval = 0
        pageSelectedListener = null
        autoHeight = false
        scrollStyle = ScrollStyleHelper.ScrollStyle.NORMAL
        // Clearing in place also empties the list on the ScrollRowItem it came from.
        autoHeightIndexes.clear()
    }
}
