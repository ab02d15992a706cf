/*
 * Creates view holders that wrap a ScrollView and binds a ScrollShieldRow's settings and listeners
 * onto that view. The row is read from the ExtensionConfig that ScrollRowProcessor stored, not
 * from the cellNode argument. The listeners close over that row, and page selection writes
 * selectedIndex back into it. As a result, a later bind restores the page the user last reached.
 */
package com.dianping.shield.component.extensions.scroll

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dianping.picassomodule.widget.scroll.OnItemClickListener
import com.dianping.picassomodule.widget.scroll.ScrollView
import com.dianping.picassomodule.widget.scroll.pager.OnPageSelectedListener
import com.dianping.picassomodule.widget.scroll.pager.PageSelectReason
import com.dianping.shield.component.extensions.common.ExtensionConfig
import com.dianping.shield.component.extensions.common.ExtensionViewHolder
import com.dianping.shield.node.cellnode.CellNode
import com.dianping.shield.node.itemcallbacks.ViewHolderCallback

class ScrollRowHelper : ViewHolderCallback<ExtensionViewHolder> {
    /**
     * The type and parent are ignored, so every holder gets a new ScrollView built from the
     * context alone.
     */
    override fun createViewHolder(context: Context, viewGroup: ViewGroup?, type: String?): ExtensionViewHolder {
        return ExtensionViewHolder(ScrollView(context))
    }

    /**
     * The item must be the ExtensionConfig whose cellNode is the ScrollShieldRow. Any other item
     * leaves the view untouched.
     */
    override fun bindViewHolder(viewHolder: ExtensionViewHolder, item: Any?, cellNode: CellNode?) {
        val scrollView: ScrollView? = viewHolder.view as? ScrollView
        val config = item as? ExtensionConfig
        val scrollRow = config?.cellNode as? ScrollShieldRow
        // Binding is skipped entirely unless the holder's view is a ScrollView, the config and its
        // context are present, and the row holds at least one cell item.
        if (scrollView != null && config != null && config.context != null && scrollRow != null && scrollRow.cellItems.size > 0) {
            scrollView.apply {
                // Turning off both clip flags lets children draw into the padding and outside
                // their own bounds.
                clipToPadding = false
                clipChildren = false
                setScrollStyle(scrollRow.scrollStyle, scrollRow.reverseOrder, scrollRow.loopEnabled, scrollRow.snapEnabled)
                setLayoutConfig(scrollRow.layoutColumns, scrollRow.layoutRows)
                // These four values were passed through dp2px by ScrollRowProcessor before
                // reaching here.
                setExtraMargin(scrollRow.itemIndex, scrollRow.rowIndex, scrollRow.sectionIndex, scrollRow.columnIndex)
                setPaddingLeftRight(scrollRow.paddingLeft, scrollRow.paddingRight)
                // The row's left and right paddings feed both the view padding and the item
                // padding. paddingRight holds the item's itemPaddingRight.
                setItemPadding(scrollRow.paddingLeft, scrollRow.paddingRight, scrollRow.itemPaddingTop, scrollRow.itemPaddingBottom)
                setGap(scrollRow.gapHorizontal, scrollRow.gapVertical)
                setGalleryGap(scrollRow.galleryGap)
                setAttachTriggerDistance(scrollRow.attachTriggerDistance)
                setScrollRow(scrollRow)
                // The value here reflects the last page selected, because the listener below
                // stores each selection in the row.
                setSelectedIndex(scrollRow.selectedIndex)
                setScrollEnable(scrollRow.scrollEnable)
                setScrollEventDispatcher(scrollRow.backgroundStyle)
                setOnDidInterceptTouchListener(scrollRow.decoration)
                setAutoHeight(scrollRow.autoHeight, scrollRow.autoHeightIndexes)
                setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // The position indexes cellItems directly. A null clickCallback means
                        // nothing happens, and the bind's own cellNode is passed on.
                        scrollRow.cellItems[position].clickCallback?.onViewClicked(view, scrollRow.cellItems[position].data, cellNode)
                    }

                })
                setOnPageSelectedListener(object : OnPageSelectedListener {
                    override fun onPageSelected(position: Int, reason: PageSelectReason) {
                        // The index is stored before the user listener runs, so the row already
                        // holds the new index when that listener is called.
                        scrollRow.selectedIndex = position
                        scrollRow.pageSelectedListener?.onPageSelected(position, reason)
                    }
                })
                setAttachedStatusChangedListener(object : ScrollView.OnAttachedStatusChangedListener {
                    override fun attachedStatusChanged(attached: Boolean) {
                        scrollRow.attachedStatusListener?.attachedStatusChanged(attached)
                    }

                })
                setOnFooterActionListener(scrollRow.footerActionListener)
                // Auto-play is switched on for a positive interval and off otherwise, including the default 0.
                setAutoPlay(scrollRow.autoPlayInterval > 0, scrollRow.autoPlayInterval)
            }
        }
    }

}
