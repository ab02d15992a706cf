package com.dianping.shield.extensions.staggeredgrid

import com.dianping.shield.node.useritem.RowConfig
import com.dianping.shield.node.useritem.RowItem
import com.dianping.shield.node.useritem.SectionItem

/**
 * A section laid out as a staggered grid: its columns, the spacing between its rows, its
 * paddings, and one config a row (its rows are made from them as the page reaches them).
 */
class StaggeredGridSectionItem : SectionItem() {
    var columnCount: Int = 2
    var lineSpacing: Int = 0
    var leftPadding: Int = 0
    var rightPadding: Int = 0
    var topPadding: Int = 0
    var bottomPadding: Int = 0
    var rowConfigs: ArrayList<RowConfig> = ArrayList()

    /** Its empty row slots take staggered-grid rows, whose cells the staggered factory makes. */
    override fun newRowItem(): RowItem = StaggeredGridRowItem()
}
