/*
 * Holds one grid section's settings and its flat cell list. addItem numbers cells by position, and
 * GridSectionProcessor slices that list into rows of columnCount cells. The row items it builds
 * are cached in rowItems through getOrCreateRow. The companion registers GridSectionExtension for
 * this class.
 */
package com.dianping.shield.component.extensions.gridsection

import android.util.SparseArray
import com.dianping.shield.extensions.ExtensionRegistry
import com.dianping.shield.node.useritem.CellItem
import com.dianping.shield.node.useritem.SectionItem

open class GridSectionItem : SectionItem() {

    companion object {
        init {
            ExtensionRegistry.register(GridSectionItem::class.java, GridSectionExtension())
        }
    }

    @JvmField
    var rowHeight: Float = 0f

    /**
     * Keyed by flat item index; an entry can raise its row above rowHeight.
     */
    @JvmField
    var cellHeights = SparseArray<Float>()

    @JvmField
    var title: String? = null

    @JvmField
    var columnCount: Int = 2

    @JvmField
    var headerHeight: Float = 0f

    @JvmField
    var horizontalSpacing: Float = 0f

    @JvmField
    var leadingMargin: Float = 0f

    @JvmField
    var trailingMargin: Float = 0f
    @JvmField
    var firstRowSpacing: Float = 0f

    @JvmField
    var lastRowSpacing: Float = 0f


    val items = arrayListOf<CellItem>()

    @JvmField
    var viewPool: ViewHolderPool = ViewHolderPool()

    fun addItem(viewItem: CellItem) {
        viewItem.index = items.size
        items.add(viewItem)
    }

    /**
     * A null or foreign slot gets a new row that is cached there; an index past the end of
     * rowItems gets a new row that is not stored.
     */
    fun getOrCreateRow(rowIndex: Int): GridSectionRowItem {
        return if (rowItems != null && rowIndex < rowItems.size) {
            if (rowItems[rowIndex] is GridSectionRowItem) {
                rowItems[rowIndex] as GridSectionRowItem
            } else {
                GridSectionRowItem().also { rowItems[rowIndex] = it }
            }
        } else GridSectionRowItem()
    }

    /**
     * viewPool is kept across a reset.
     */
    override fun reset() {
        super.reset()
        rowHeight = 0f
        cellHeights.clear()
        title = null
        columnCount = 2
        headerHeight = 0f
        horizontalSpacing = 0f
        leadingMargin = 0f
        trailingMargin = 0f
        firstRowSpacing = 0f
        lastRowSpacing = 0f
        items.clear()
    }
}
