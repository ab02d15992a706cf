/*
 * Binds a pager row onto a PagerView held by a ShieldViewHolder. createViewHolder makes an empty
 * PagerView. bindViewHolder then configures it, but only when the view is a PagerView, the node
 * data is CommonContainerNodeData with a PagerRow and a context, and the row has at least one
 * item. It copies the row's layout, paging options, attach views, page views, listeners and
 * autoplay into the pager. The row acts as shared state: page selection writes back to
 * row.pageIndex, which the next bind passes as the initial position.
 */
package com.dianping.shield.component.extensions.pager

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.dianping.picassomodule.widget.scroll.OnItemClickListener
import com.dianping.picassomodule.widget.scroll.PagerView
import com.dianping.picassomodule.widget.scroll.ViewProvider
import com.dianping.shield.component.extensions.common.CommonContainerNodeData
import com.dianping.shield.component.extensions.common.ComponentExtensionUtil
import com.dianping.shield.node.adapter.ShieldViewHolder
import com.dianping.shield.node.cellnode.NodePath
import com.dianping.shield.node.itemcallbacks.ViewPaintingCallback

class DefaultPagerPaintingCallback : ViewPaintingCallback<ShieldViewHolder>{

    override fun bindViewHolder(viewHolder: ShieldViewHolder, nodeData: Any?, nodePath: NodePath?) {
        val view = if (viewHolder.itemView is PagerView) viewHolder.itemView as PagerView else null
        val nodeDate = if (nodeData is CommonContainerNodeData) nodeData as CommonContainerNodeData else null
        val row = nodeDate?.shieldRow

        // When any check fails the method returns without touching the view, so it keeps whatever
        // an earlier bind set on it.
        if (view != null && nodeData is CommonContainerNodeData && row is PagerRow && nodeData.context != null && row.viewItems.size > 0) {
            // Child and padding clipping are turned off so pages and attach views can draw beyond
            // the view's bounds into the padding set below.
            view.setClipChildren(false)
            view.setClipToPadding(false)
            // Only the vertical margins become the view's own padding; the horizontal margins go
            // to pagerPadding in the builder.
            view.setPadding(0, row.marginTop, 0, row.marginBottom)
            view.setGap(row.xGap, row.yGap)

            val builder = PagerView.Builder()
                    .isLoop(row.isLoop)
                    .isVertical(row.isVertical)
                    .arrangement(row.rowCount, row.colCount)
                    .triggerDistance(row.triggerDistance)
                    .pagerPadding(row.marginLeft, 0, row.marginRight, 0)
                    .extraMargin(row.extraMarginLeft, row.extraMarginTop, row.extraMarginRight, row.extraMarginBottom)
                    .setGallery(row.isGallery, row.galleryGap)

            // The normal and triggered attach items are turned into views with the same helper
            // that builds the pages.
            view.setBuilder(builder
                    .bouncyView(
                            ComponentExtensionUtil.getBandedViewFromViewItem(row.normalAttachViewItem, nodeData.context, view as ViewGroup, nodePath, row.normalAttachViewItem?.data, row.normalAttachViewItem?.viewType),
                            ComponentExtensionUtil.getBandedViewFromViewItem(row.triggeredAttachView, nodeData.context, view as ViewGroup, nodePath, row.triggeredAttachView?.data, row.triggeredAttachView?.viewType)
                    )
                    .viewProvider(object : ViewProvider {
                        // The count is read from row.viewItems each time it is asked for, not
                        // captured once at bind time.
                        override fun getCount(): Int {
                            return row.viewItems.size
                        }

                        // A page whose item yields no view gets an empty View, so the pager always
                        // receives a non-null view.
                        override fun getView(index: Int): View {
                            return ComponentExtensionUtil.getBandedViewFromViewItem(row.viewItems[index], nodeData.context, view as ViewGroup, nodePath, row.viewItems[index].data, row.viewItems[index].viewType)
                                    ?: View(nodeData.context)
                        }
                    })
                    .initPosition(row.pageIndex)
                    .triggerStatusChangeListener(row.onTriggerStatusChangeListener)
            )

            // The click index points straight into row.viewItems; items without a clickCallback
            // ignore the click.
            view.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(v: View, index: Int) {
                    row.viewItems[index].clickCallback?.onViewClicked(v, row.viewItems[index].data, nodePath)
                }
            })

            view.setOnPageSelectedListener(object : PagerView.OnPageSelectedListener {
                override fun onPageSelected(pageIndex: Int) {
                    // Writing the page back lets the next bind pass it to initPosition, so after a
                    // swipe to page 2 a rebind starts on page 2.
                    row.pageIndex = pageIndex
                    row.onPageSelectedListener?.onPageSelected(pageIndex)
                }
            })

            view.setOnBouncyBackListener(row.onBouncyBackListener)
            view.setUserScrollEnabled(row.scrollEnabled)

            // currentPageNo is applied after the builder and only when it is non-null.
            row.currentPageNo?.let {
                view.setCurrentItem(it)
            }

            // An interval of 0 means no autoplay, so autoplay is switched off here.
            view.setAutoPlay(row.autoLoopInterval != 0, row.autoLoopInterval)

            // Auto height is only supported for a horizontal single-cell pager
            if (row.isVertical || row.rowCount != 1 || row.colCount != 1) {
                view.setPagerAutoHeight(false)
            } else {
                // Only a horizontal 1×1 pager gets the row's autoHeight flag and height list; for
                // example, rowCount 2 or a vertical pager forces auto height off.
                view.setPagerAutoHeight(row.autoHeight)
                view.setHeightList(row.heightList)
            }
        }
    }

    /**
     * The PagerView starts unconfigured; all of its settings come from bindViewHolder.
     */
    override fun createViewHolder(context: Context, parent: ViewGroup?, path: String?): ShieldViewHolder = ShieldViewHolder(PagerView(context) as View)
}
