/*
 * Creates and binds the TabView for a tab row. createViewHolder wraps a new TabView in a
 * CellAdapter. bindViewHolder expects as extraData the ExtensionConfig that TabRowProcessor set.
 * It reads the TabShieldRow from that config and pushes padding, height, slide bar, click handling
 * and the current selection onto the view. Binding does nothing when extraData or the view has
 * another type.
 */
package com.dianping.shield.component.extensions.tabs

import android.content.Context
import android.view.ViewGroup
import com.dianping.picassomodule.widget.tab.TabSelectReason
import com.dianping.picassomodule.widget.tab.TabView
import com.dianping.shield.component.extensions.common.ExtensionConfig
import com.dianping.shield.node.adapter.CellAdapter
import com.dianping.shield.node.cellnode.CellNode
import com.dianping.shield.node.itemcallbacks.ItemCallbacks

class TabViewBinder : ItemCallbacks<CellAdapter> {
    override fun createViewHolder(context: Context, parent: ViewGroup?, tag: String?): CellAdapter {
        val view = TabView(context)
        return CellAdapter(view)
    }

    override fun bindViewHolder(viewHolder: CellAdapter, extraData: Any?, cellNode: CellNode?) {
        if (extraData is ExtensionConfig && viewHolder.itemView is TabView) {
            val view = viewHolder.itemView as TabView
            (extraData.cellNode as? TabShieldRow)?.run {
                view.setPadding(0, paddingTop, 0, paddingBottom)
                view.setPaddingLeftRight(paddingLeft, paddingRight)
                // The row's index fields, already converted to pixels, serve as the extra margins.
                view.setExtraMargin(itemIndex, rowIndex, sectionIndex, columnIndex)
                view.setTabHeight(tabHeight)
                view.setOnLayoutListener(layoutListener)
                view.setSlideBarWrapTitle(slideBarStyle?.slideBarWrapTitle ?: false)

                // When a slide bar item is set, its painting callback creates a view holder under
                // the TabView and binds it with this bind's cellNode; that view then replaces the
                // drawn bar.
                val slideBarVH = slideBarItem?.run {
                    val slideBarVH = this@run.paintingCallback.createViewHolder(view.context, view, viewType)
                    this@run.paintingCallback.bindViewHolder(slideBarVH, data, cellNode)
                    slideBarVH
                }

                if (slideBarVH != null) {
                    view.setSlideBarView(slideBarVH.itemView)
                } else {
                    // Missing style values fall back to -1 sizes, a null colour and gradient, and
                    // no rounding.
                    view.setSlideBarStyle(slideBarStyle?.slideBarColor, slideBarStyle?.slideBarWidth
                            ?: -1, slideBarStyle?.slideBarHeight ?: -1, slideBarStyle?.slideBarGradient,
                            slideBarStyle?.isSlideBarRounded ?: false)
                }
                // A new listener is attached on every bind, capturing this row and the bound
                // cellNode.
                view.setOnTabClickListener(TabClickListener(this, view, cellNode))
                view.setTabShieldRow(this)
                // a clicked tab takes precedence over the configured selection
                val clickedIndex = (rowItem as TabRowItem).clickedIndex
                var selectedIndex = (rowItem as TabRowItem).selectedIndex
                // Example: selectedIndex 0 with clickedIndex 2 selects tab 2; when both are -1, no
                // selection call is made.
                if (clickedIndex != -1) selectedIndex = clickedIndex
                if (selectedIndex >= 0) {
                    // UPDATE_PROPS tells listeners this selection comes from binding, not from the
                    // USER_CLICK path.
                    view.setSelectedIndex(selectedIndex, 0, TabSelectReason.UPDATE_PROPS)
                }
            }
        }
    }
}
