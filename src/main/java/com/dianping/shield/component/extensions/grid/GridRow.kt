/*
 * Row node for a grid: it carries the pixel size and the layout that GridRowProcessor computed, or
 * a ready-made GridDrawInfo.
 */
package com.dianping.shield.component.extensions.grid

import com.dianping.picassomodule.widget.cssgrid.GridDescription
import com.dianping.picassomodule.widget.cssgrid.GridDrawInfo
import com.dianping.shield.component.extensions.common.ExtensionCell

import kotlin.jvm.JvmField

class GridRow : ExtensionCell() {
    @JvmField
    var width: Int = 0
    /**
     * A negative value here is the item's own negative height passed through unchanged, not a
     * pixel size.
     */
    @JvmField
    var height: Int = -1

    @JvmField
    var description: GridDescription? = null

    @JvmField
    var drawInfo: GridDrawInfo? = null


    /**
     * Puts the fields back to their declared defaults so that a reset row matches a new one.
     */
    override fun reset() {
        super.reset()
        width = 0
        height = -1
        description = null
        drawInfo = null
    }
}
