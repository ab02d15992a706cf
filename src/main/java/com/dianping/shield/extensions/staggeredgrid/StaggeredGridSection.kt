/*
 * Holds a staggered grid's four paddings, line spacing and column count. reset calls the base
 * reset first, then restores every padding and the spacing to 0 and the column count to 2.
 */
package com.dianping.shield.extensions.staggeredgrid

import com.dianping.shield.node.cellnode.ShieldSection

class StaggeredGridSection : ShieldSection() {

    var leftPadding: Int = 0
    var rightPadding: Int = 0
    var topPadding: Int = 0
    var bottomPadding: Int = 0
    var lineSpacing: Int = 0
    var columnCount: Int = 2

    override fun reset() {
        super.reset()
        columnCount = 2
        lineSpacing = 0
        leftPadding = 0
        rightPadding = 0
        topPadding = 0
        bottomPadding = 0
    }
}
