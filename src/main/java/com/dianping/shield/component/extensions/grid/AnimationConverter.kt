package com.dianping.shield.component.extensions.grid

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dianping.picassomodule.widget.cssgrid.GridAdapter
import com.dianping.picassomodule.widget.cssgrid.GridDrawInfo
import com.dianping.picassomodule.widget.cssgrid.SuperGridView
import com.dianping.shield.component.extensions.common.CellViewFactory
import com.dianping.shield.component.extensions.common.ExtensionConfig
import com.dianping.shield.node.cellnode.CellNode
import com.dianping.shield.node.itemcallbacks.ItemViewCallback
import com.dianping.shield.node.useritem.ViewItem

/**
 * Makes and binds the view of a grid row (the row's item callbacks, under the name
 * GridRowProcessor gives them): a grid view drawn from the row's draw info, or from its
 * description at the row's size, with the row's cells painted by their own painters.
 */
class AnimationConverter : ItemViewCallback<GridViewHolder> {
    override fun createViewHolder(context: Context, parent: ViewGroup?, viewType: String?): GridViewHolder {
        return GridViewHolder(SuperGridView<ViewItem>(context))
    }

    override fun bindViewHolder(viewHolder: GridViewHolder, data: Any?, cellNode: CellNode?) {
        val row = (data as? ExtensionConfig)?.cellNode as? GridRow ?: return
        @Suppress("UNCHECKED_CAST")
        val gridView = viewHolder.gridView as SuperGridView<ViewItem>
        val drawInfo = row.drawInfo ?: row.description?.let { description ->
            description.width = row.width
            description.height = row.height
            GridDrawInfo(description)
        } ?: return
        gridView.setGridDrawInfo(drawInfo)
        val factory = CellViewFactory().apply {
            context = gridView.context
            parentView = gridView
            cellDataSource = row
        }
        gridView.setAdapter(object : GridAdapter<ViewItem>(row.cellItems) {
            override fun getView(position: Int): View = factory.getView(position)
        })
    }
}
