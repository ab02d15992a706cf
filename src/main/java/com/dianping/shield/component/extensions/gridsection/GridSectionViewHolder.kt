/*
 * A cell adapter around a SimpleGridView that keeps a typed reference to it and a list of
 * GridRecycledView items, empty at creation.
 */
package com.dianping.shield.component.extensions.gridsection

import com.dianping.shield.component.extensions.grid.GridRecycledView
import com.dianping.shield.node.adapter.CellAdapter
import kotlin.jvm.JvmField

class GridSectionViewHolder(simpleGridView: SimpleGridView) : CellAdapter(simpleGridView) {

    @JvmField
    val gridView:SimpleGridView = simpleGridView

    @JvmField
    var gridItems = ArrayList<GridRecycledView>()

}
