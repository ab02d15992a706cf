/*
 * Describes a grid row before layout: its size, its column and row counts, gaps, margins,
 * separator style and CSS-grid-like templates and areas. GridRowProcessor reads these values,
 * converts them to pixels and builds a GridDescription from them. A drawInfo, if set, is used in
 * place of all of this.
 */
package com.dianping.shield.component.extensions.grid

import com.dianping.picassomodule.widget.cssgrid.GridDrawInfo
import com.dianping.picassomodule.widget.cssgrid.GridSeperationLineDescription.GridSeperationLineStyle
import com.dianping.shield.component.extensions.common.ExtensionItem
import com.dianping.shield.extensions.ExtensionRegistry

import java.util.ArrayList

import kotlin.jvm.JvmField

open class GridRowItem : ExtensionItem() {
    companion object {
        /**
         * Runs when GridRowItem is first initialized and binds this item class to a new
         * GridExtension in the registry.
         */
        init {
            ExtensionRegistry.register(GridRowItem::class.java, GridExtension())
        }
    }

    /**
     * width of the grid row
     */
    @JvmField
    var width: Float = 0F

    /**
     * height of the grid row
     */
    @JvmField
    var rowHeight: Float = 0F

    /**
     * default height of the grid cell
     */
    @JvmField
    var height: Int = -1
    /**
     * column number of grid
     */
    @JvmField
    var columnCount = 2
    /**
     * row number of grid
     */
    @JvmField
    var rowCount: Int = -1

    @JvmField
    var xGap: Float = 0F
    @JvmField
    var yGap: Float = 0F

    @JvmField
    var leftMargin: Float = 0F
    @JvmField
    var rightMargin: Float = 0F
    @JvmField
    var topMargin: Float = 0F
    @JvmField
    var bottomMargin: Float = 0F

    /**
     * Handed to GridSeperationLineDescription together with separatorColor.
     */
    @JvmField
    var separatorStyle = GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE

    @JvmField
    var separatorColor: String = "#FFD7D7D7"

    /**
     * Each entry is "N%", "Nfr" or a plain number. Any other text makes toFloat throw in
     * GridRowProcessor.
     */
    @JvmField
    var rowHeightTemplate: ArrayList<String>? = null

    @JvmField
    var columnWidthTemplate: ArrayList<String>? = null

    /**
     * Passed to GridDescription exactly as given, with no checks.
     */
    @JvmField
    var gridAreas: Array<Array<String>>? = null

    /**
     * When non-null, GridRowProcessor copies it to the row and builds no GridDescription.
     */
    @JvmField
    var drawInfo: GridDrawInfo? = null

    /**
     * Restores every field to the value it is declared with. A field added above must also be
     * reset here, or its value carries over.
     */
    override fun reset() {
        super.reset()

        width = 0F
        rowHeight = 0F
        height = -1
        columnCount = 2
        rowCount = -1

        xGap = 0F
        yGap = 0F
        leftMargin = 0f
        rightMargin = 0f
        topMargin = 0f
        bottomMargin = 0f
        separatorStyle = GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE
        separatorColor = "#FFD7D7D7"

        rowHeightTemplate = null
        columnWidthTemplate = null
        gridAreas = null

        drawInfo = null
    }
}
