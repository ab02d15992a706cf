/*
 * Builds and binds the view for a pager row. Each view holder wraps a new ScrollView, and binding
 * pushes a PagerRow's layout, spacing, scroll and autoplay settings onto it. The row arrives
 * through CommonContainerNodeData, set up by PagerRowNodeProcessor. Listeners installed on bind
 * feed events back into the row: a page change updates pageIndex and then calls the row's own
 * listener. Clicks, trigger-status changes and footer actions are forwarded to the callbacks held
 * on the row and its view items.
 */
package com.dianping.shield.component.extensions.pager

import android.content.Context
import android.view.ViewGroup

import com.dianping.picassomodule.widget.scroll.OnItemClickListener
import com.dianping.picassomodule.widget.scroll.ScrollStyleHelper
import com.dianping.picassomodule.widget.scroll.ScrollView
import com.dianping.picassomodule.widget.scroll.pager.OnPageSelectedListener
import com.dianping.shield.component.extensions.common.CommonContainerNodeData
import com.dianping.shield.component.extensions.common.ShieldCommonViewHolder
import com.dianping.shield.node.cellnode.NodePath
import com.dianping.shield.node.itemcallbacks.ViewPaintingCallback

class RecyclerPagerPaintingCallback: ViewPaintingCallback<ShieldCommonViewHolder> {
    override fun createViewHolder(context: Context, parent: ViewGroup?, moduleName: String?): ShieldCommonViewHolder {
        return ShieldCommonViewHolder(ScrollView(context))
    }

    override fun bindViewHolder(viewHolder: ShieldCommonViewHolder, data: Any?, nodePath: NodePath?) {
        // Safe casts make the bind do nothing, rather than throw, when the holder or data is of
        // another kind; the view then keeps whatever state it had.
        val pagerView = viewHolder.itemView as? ScrollView
        val containerNodeData = data as? CommonContainerNodeData
        val currentRowNode = containerNodeData?.shieldRow as? PagerRow
        // Binding also needs the data's context and at least one view item; with an empty
        // viewItems list, none of the setters below is called.
        if(pagerView != null && containerNodeData != null
                && containerNodeData.context != null
                && currentRowNode != null && currentRowNode.viewItems.size > 0) {
            // Turning off clipping lets children draw over the padding set by setPaddingLeftRight
            // and outside the view's bounds.
            pagerView.setClipToPadding(false)
            pagerView.setClipChildren(false)
            pagerView.setScrollStyle(
                    ScrollStyleHelper.ScrollStyle.PAGE,
                    currentRowNode.isGallery,
                    currentRowNode.isLoop,
                    currentRowNode.isVertical
            )

            pagerView.setLayoutConfig(currentRowNode.rowCount, currentRowNode.colCount)
            pagerView.setExtraMargin(currentRowNode.extraMarginLeft, currentRowNode.extraMarginTop, currentRowNode.extraMarginRight, currentRowNode.extraMarginBottom)
            // marginLeft and marginRight are used twice, as the pager's side padding and as item
            // padding.
            pagerView.setPaddingLeftRight(currentRowNode.marginLeft, currentRowNode.marginRight)
            pagerView.setItemPadding(currentRowNode.marginLeft, currentRowNode.marginRight,
                    currentRowNode.marginTop, currentRowNode.marginBottom)
            pagerView.setGap(currentRowNode.xGap, currentRowNode.yGap)
            pagerView.setGalleryGap(currentRowNode.galleryGap)
            pagerView.setScrollRow(currentRowNode)
            // The page-selected listener below keeps pageIndex up to date, so a rebind selects the
            // page last shown.
            pagerView.setSelectedIndex(currentRowNode.pageIndex)
            pagerView.setScrollEnable(currentRowNode.scrollEnabled)
            pagerView.setScrollEventDispatcher(currentRowNode.scrollEventDispatcherProvider)
            pagerView.setAutoHeight(currentRowNode.autoHeight, currentRowNode.heightList)
            pagerView.setOnItemClickListener(
                    OnItemClickListener { v, index ->
                        val clickCallback = currentRowNode.viewItems[index].clickCallback
                        clickCallback?.onViewClicked(v, currentRowNode.viewItems[index].data, nodePath)
                    }
            )

            pagerView.setOnPageSelectedListener(
                    OnPageSelectedListener { pageIndex, reason ->
                        currentRowNode.pageIndex = pageIndex
                        currentRowNode.onPageSelectedListener?.onPageSelected(pageIndex, reason)
                    }
            )

            pagerView.setAttachedStatusChangedListener(ScrollView.OnAttachedStatusChangedListener {
                currentRowNode.onTriggerStatusChangeListener?.triggerStatusChange(it)
            })

            pagerView.setOnFooterActionListener(ScrollView.OnFooterActionListener {
                currentRowNode.onBouncyBackListener?.onBouncyBack()
            })

            // Autoplay is switched on for a positive interval and switched off otherwise.
            pagerView.setAutoPlay(currentRowNode.autoLoopInterval > 0, currentRowNode.autoLoopInterval)
        }
    }
}
