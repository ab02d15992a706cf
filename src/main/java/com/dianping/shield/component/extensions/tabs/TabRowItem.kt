/*
 * User-facing description of a tab row: padding and height in dp, selection indexes, slide bar
 * look, titles, listeners and payload. Initialising the class registers a TabExtension for it in
 * ExtensionRegistry, so the framework can look up the row, processors and node count for these
 * items. TabRowProcessor later copies the fields onto a TabShieldRow, converting sizes to pixels.
 */
package com.dianping.shield.component.extensions.tabs

import com.dianping.picassomodule.widget.tab.OnLayoutListener
import com.dianping.picassomodule.widget.tab.OnUpdateTabItemSelectedListener
import com.dianping.picassomodule.widget.tab.SlideBarStyle
import com.dianping.picassomodule.widget.tab.TabTitleInfo
import com.dianping.shield.component.extensions.common.UserItemState
import com.dianping.shield.component.utils.ScrollEventListeners
import com.dianping.shield.extensions.ExtensionRegistry
import com.dianping.shield.node.useritem.ModifyContract

open class TabRowItem : UserItemState() {
    @JvmField
    var sectionIndex2: Int = 0
    @JvmField
    var paddingLeft: Int = 0
    @JvmField
    var paddingRight: Int = 0
    @JvmField
    var paddingTop: Int = 0
    @JvmField
    var paddingBottom: Int = 0
    /**
     * Tab strip height in dp, 45 unless set; reset restores 45.
     */
    @JvmField
    var tabHeight = 45
    /**
     * -1 means no selection requested; TabViewBinder only selects indexes of 0 and above.
     */
    @JvmField
    var selectedIndex: Int = -1
    @JvmField
    var initialIndex: Int = -1
    /**
     * Written by TabClickListener on every click; when not -1, the binder selects it instead of
     * selectedIndex, so the user's choice survives a rebind.
     */
    @JvmField
    var clickedIndex: Int = -1
    @JvmField
    var slideBarStyle: SlideBarStyle? = null
    @JvmField
    var slideBarItem: ModifyContract? = null
    @JvmField
    var titleInfo: TabTitleInfo? = null
    @JvmField
    var clickListener: TabViewClickListener? = null
    @JvmField
    var data: Any? = null
    @JvmField
    var layoutListener: OnLayoutListener? = null
    @JvmField
    var updateSelectedListener: OnUpdateTabItemSelectedListener? = null
    @JvmField
    var headerInfo: ScrollEventListeners.ScrollListenerProvider? = null
    @JvmField
    var footerInfo: ScrollEventListeners.ScrollListenerProvider? = null
    /**
     * TabRowProcessor passes this list to both the row and its titleInfo.
     */
    @JvmField
    var displayIndexList: List<Int>? = null

    /**
     * Returns the item to its defaults; selectedIndex, initialIndex, clickedIndex, clickListener,
     * headerInfo, footerInfo and displayIndexList keep their values.
     */
    override fun reset() {
        super.reset()
        sectionIndex2 = 0
        paddingLeft = 0
        paddingRight = 0
        paddingTop = 0
        paddingBottom = 0
        tabHeight = 45
        slideBarStyle = null
        slideBarItem = null
        titleInfo = null
        layoutListener = null
        updateSelectedListener = null
        data = null
    }

    companion object {
        /**
         * Runs once when the class is initialised, so registration happens before any TabRowItem
         * is handled.
         */
        init {
            ExtensionRegistry.register(TabRowItem::class.java, TabExtension())
        }
    }

}
