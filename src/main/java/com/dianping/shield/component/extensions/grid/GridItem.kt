/*
 * Holds a grid cell's position, span, optional area name and margins, which GridRowProcessor turns
 * into one GridItemDescription per cell.
 */
package com.dianping.shield.component.extensions.grid

import com.dianping.shield.node.useritem.CellItem

import kotlin.jvm.JvmField

open class GridItem : CellItem() {
    /**
     * The -1 defaults for start column and row are passed on unchanged; only the margins are
     * converted from dip to pixels.
     */
    @JvmField
    var columnStart = -1
    @JvmField
    var rowStart = -1
    @JvmField
    var columnSpan: Int = 1
    @JvmField
    var rowSpan: Int = 1
    @JvmField
    var name: String? = null

    @JvmField
    var leftMargin: Float = 0F
    @JvmField
    var topMargin: Float = 0F
    @JvmField
    var rightMargin: Float = 0F
}
