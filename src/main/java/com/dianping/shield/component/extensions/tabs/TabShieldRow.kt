/*
 * Render-side state of one tab row, filled by TabRowProcessor and read by TabViewBinder and
 * TabClickListener. After processing, the padding, height and index fields hold pixels. The
 * selection and click indexes are copied here, but the binder and the click handler read them from
 * the row item instead.
 */
package com.dianping.shield.component.extensions.tabs

import com.dianping.picassomodule.widget.tab.OnLayoutListener
import com.dianping.picassomodule.widget.tab.OnUpdateTabItemSelectedListener
import com.dianping.picassomodule.widget.tab.SlideBarStyle
import com.dianping.picassomodule.widget.tab.TabTitleInfo
import com.dianping.shield.component.extensions.common.ItemViewState
import com.dianping.shield.node.useritem.ViewItem

class TabShieldRow : ItemViewState() {

    @JvmField
    var sectionIndex3: Int = 0
    @JvmField
    var paddingLeft: Int = 0
    @JvmField
    var paddingRight: Int = 0
    @JvmField
    var paddingTop: Int = 0
    @JvmField
    var paddingBottom: Int = 0

    /**
     * Holds pixels once processed, unlike TabRowItem; 45 is only the value before processing or
     * after reset.
     */
    @JvmField
    var tabHeight = 45
    @JvmField
    var selectedIndex: Int = -1
    @JvmField
    var clickedIndex: Int = -1
    @JvmField
    var titleInfo: TabTitleInfo? = null
    @JvmField
    var clickListener: TabViewClickListener? = null
    @JvmField
    var data: Any? = null
    @JvmField
    var slideBarStyle: SlideBarStyle? = null
    /**
     * When set, the binder paints this into a custom slide bar view in place of the style.
     */
    @JvmField
    var slideBarItem: ViewItem? = null
    @JvmField
    var layoutListener: OnLayoutListener? = null
    @JvmField
    var updateSelectedListener: OnUpdateTabItemSelectedListener? = null
    @JvmField
    var displayIndexList: List<Int>? = null

    /**
     * Clears padding, height, slide bar and layout listeners; indexes, titles, click listener,
     * data and displayIndexList keep their values.
     */
    override fun reset() {
        super.reset()

        sectionIndex3 = 0
        paddingLeft = 0
        paddingRight = 0
        paddingTop = 0
        paddingBottom = 0

        tabHeight = 45
        slideBarStyle = null
        slideBarItem = null
        layoutListener = null
        updateSelectedListener = null
    }
}
