/*
 * Factory whose every cell is a StaggeredGridCell, which takes its index path from its first node
 * when one exists.
 */
package com.dianping.shield.extensions.staggeredgrid

import com.dianping.shield.extensions.CellFactory
import com.dianping.shield.node.cellnode.Cell

class StaggeredGridCellFactory : CellFactory() {
    override fun createCell(): Cell {
        return StaggeredGridCell()
    }
}
