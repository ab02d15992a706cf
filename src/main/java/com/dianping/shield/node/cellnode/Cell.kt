package com.dianping.shield.node.cellnode

import com.dianping.shield.entity.CellType
import com.dianping.shield.entity.IndexPath

/**
 * The page's cell for one row item of a section: its kind (a row, or the loading and loading-more
 * cells), the text it shows, and one slot a node of the row (filled once the node is made).
 */
open class Cell {
    @JvmField
    var section: ShieldSection? = null
    @JvmField
    var cellType: CellType = CellType.NORMAL
    @JvmField
    var text: String? = null
    @JvmField
    var nodes: ArrayList<CellNode?>? = null

    /** The cell's section index and row: where it stands among its section's cells. */
    open val indexPath: IndexPath
        get() = IndexPath().also { path ->
            section?.let {
                path.section = it.sectionIndex
                path.row = it.cells.indexOf(this)
            }
        }
}
