/*
 * Creates and binds views for a normal row. createViewHolder wraps a new NormalView and asks the
 * row's first view item for an inner content holder. bindViewHolder later binds that item's data
 * into the content holder. It also configures the NormalView from the row's arrow, padding, clip
 * and action settings. Taps on the whole view and on actions are routed to the first cell item's
 * data and the first cell node's info. The bound NormalView is then stored on the row item.
 */
package com.dianping.shield.component.extensions.normal

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dianping.picassomodule.widget.normal.NormalView
import com.dianping.shield.component.extensions.common.ExtensionConfig
import com.dianping.shield.node.adapter.CellAdapter
import com.dianping.shield.node.cellnode.CellInfo
import com.dianping.shield.node.itemcallbacks.ItemCallbacks
import kotlin.jvm.JvmField

class NormalRowCallbacks(currentShieldRow: NormalShieldRow) : ItemCallbacks<NormalViewHolder> {

    @JvmField
    var currentRow: NormalShieldRow = currentShieldRow

    override fun bindViewHolder(viewHolder: NormalViewHolder, data: Any?, cellInfo: CellInfo?) {
        // Binding runs only for ExtensionConfig data on a NormalView holder, and other data leaves
        // the view untouched.
        if (data is ExtensionConfig && viewHolder.itemView is NormalView) {
            val normalView = viewHolder.itemView
            data.cellNode?.let {
                // The row used here comes from the config's cell node. Binding stops early if that
                // node is not a NormalShieldRow or has no view items.
                val currentRow = it as? NormalShieldRow ?: return
                if (currentRow.viewItems.isEmpty()) {
                    return
                }
                val normalView1 = normalView as NormalView
                val viewItem = currentRow.viewItems[0]
                // When createViewHolder produced no content holder, a holder around a blank View
                // is used so the builder still gets a content view.
                val contentHolder = viewHolder.contentHolder
                        ?: CellAdapter(View(data.context))
                viewItem.paintingCallback?.bindViewHolder(contentHolder, viewItem.data, cellInfo)
                // An action tap calls that action's own viewClickListener with the first cell
                // item's data. Nothing fires if the row has no node at index 0 or no cell items.
                val actionClickListener = NormalActionInfo.ActionClickListener { view1, normalCellActionInfo ->
                    val node = currentRow.getCellNode(0) ?: return@ActionClickListener
                    val items = currentRow.rowItem.cellItems
                    if (items.isNullOrEmpty()) {
                        return@ActionClickListener
                    }
                    normalCellActionInfo.viewClickListener?.onViewClicked(view1, items[0].data, node.cellInfo)
                }
                // A tap on the whole view reaches the first cell item's clickCallback, under the
                // same guards as action taps.
                normalView.setOnClickListener { view ->
                    val node = currentRow.getCellNode(0) ?: return@setOnClickListener
                    val items = currentRow.rowItem.cellItems
                    if (items.isNullOrEmpty()) {
                        return@setOnClickListener
                    }
                    items[0].clickCallback?.onViewClicked(view, items[0].data, node.cellInfo)
                }
                // Settings are copied from the row, where the processor already converted the
                // padding and arrow offset with DimenHelper.toPx.
                val builder = NormalView.NormalViewInfo()
                builder.contentView = contentHolder.itemView
                builder.showArrow = currentRow.showArrow
                builder.clipChildren = currentRow.clipChildren
                builder.arrowOffset = currentRow.arrowOffset
                builder.arrowPositionType = currentRow.arrowPositionType
                builder.arrowTintColor = currentRow.arrowTintColor
                builder.imageArrowResId = currentRow.imageArrowResId
                builder.leftPadding = currentRow.leftPadding
                builder.rightPadding = currentRow.rightPadding
                builder.topPadding = currentRow.topPadding
                builder.bottomPadding = currentRow.bottomPadding
                builder.actionInfoList = currentRow.actionInfoList
                builder.onActionClickListener = actionClickListener
                // The row's clickListener is passed as the listener for action views being shown,
                // not as a click handler.
                builder.onActionViewShowListener = currentRow.clickListener
                normalView1.setNormalViewBuilder(builder)
                (currentRow.rowItem as? NormalRowItem)?.run {
                    this.normalView = normalView1
                }
            }
        }
    }

    override fun createViewHolder(context: Context, parent: ViewGroup?, defaultReuseIdentifier: String?): NormalViewHolder {
        val normalView = NormalView(context)
        val viewHolder = NormalViewHolder(normalView)
        // With no view items, contentHolder stays null and bindViewHolder substitutes a blank
        // holder.
        if (currentRow.viewItems.isNotEmpty()) {
            viewHolder.contentHolder = currentRow.viewItems[0].paintingCallback?.createViewHolder(context, normalView, defaultReuseIdentifier)
        }
        return viewHolder
    }
}
