package com.dianping.shield.component.extensions.gridsection

import android.content.Context
import android.view.ViewGroup
import com.dianping.shield.component.extensions.common.CellViewFactory
import com.dianping.shield.component.extensions.common.ExtensionConfig
import com.dianping.shield.node.cellnode.CellNode
import com.dianping.shield.node.itemcallbacks.ItemViewCallback

/**
 * Makes and binds the view of a grid section's row: its cells, painted by their own painters, in
 * the row's columns, insets and spacing (as GridSectionRowProcessor set them on the row).
 */
class RowItemCallbacks : ItemViewCallback<GridSectionViewHolder> {
    override fun createViewHolder(context: Context, parent: ViewGroup?, viewType: String?): GridSectionViewHolder {
        return GridSectionViewHolder(SimpleGridView(context))
    }

    override fun bindViewHolder(viewHolder: GridSectionViewHolder, data: Any?, cellNode: CellNode?) {
        val row = (data as? ExtensionConfig)?.cellNode as? GridSectionInfo2 ?: return
        val gridView = viewHolder.gridView
        gridView.columnCount = row.sectionWidth
        gridView.leadingInset = row.spanIndex
        gridView.trailingInset = row.columnIndex
        gridView.topSpacing = row.sectionLeft
        gridView.bottomSpacing = row.sectionTop
        val factory = CellViewFactory().apply {
            context = gridView.context
            parentView = gridView
            cellDataSource = row
        }
        gridView.setItems((0 until factory.getCount()).map { factory.getView(it) })
    }
}
