/*
 * Turns a GridRowItem into the layout data of a GridRow. If the item has a GridDrawInfo, only that
 * is copied. Otherwise, sizes, gaps and margins in dip are converted to pixels, each cell item
 * becomes a GridItemDescription, and the column and row template strings are parsed into typed
 * entries, all collected in a GridDescription. In both cases the cells, a fresh ExtensionConfig
 * and item callbacks are then set on the row.
 */
package com.dianping.shield.component.extensions.grid

import com.dianping.agentsdk.framework.DimenHelper
import com.dianping.picassomodule.widget.cssgrid.GridDescription
import com.dianping.picassomodule.widget.cssgrid.GridItemDescription
import com.dianping.picassomodule.widget.cssgrid.GridSeperationLineDescription
import com.dianping.picassomodule.widget.cssgrid.GridTemplateDescription
import com.dianping.picassomodule.widget.cssgrid.GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE
import com.dianping.picassomodule.widget.cssgrid.GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL
import com.dianping.picassomodule.widget.cssgrid.GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT
import com.dianping.shield.component.extensions.common.ExtensionConfig
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.impl.row.RowNodeProcessor
import com.dianping.shield.node.useritem.RowItem

import java.util.ArrayList

class GridRowProcessor : RowNodeProcessor() {

    /**
     * Returns false on every path, including after a full update.
     */
    override fun handleRowItem(rowItem: RowItem, shieldRow: ShieldRow): Boolean {
        // Guards both types, so any other item or row is left untouched.
        if (rowItem !is GridRowItem || shieldRow !is GridRow) {
            return false
        }
        shieldRow.drawInfo = rowItem.drawInfo

        // When a drawInfo was supplied, width, height and description keep whatever values the row
        // already had.
        if (shieldRow.drawInfo == null) {
            shieldRow.width = DimenHelper.dip2px(getContext(), rowItem.width)
            // A height of zero or more is converted from dip to pixels. A negative one, such as
            // the default -1, is stored as is.
            shieldRow.height =
                if (rowItem.height >= 0) DimenHelper.dip2px(getContext(), rowItem.height)
                else
                    rowItem.height


            val des = GridDescription()
            des.columnCount = rowItem.columnCount
            // A rowCount of 0 or less leaves the rowCount that GridDescription has by default.
            if (rowItem.rowCount > 0) {
                des.rowCount = rowItem.rowCount
            }

            des.xGap = DimenHelper.dip2px(getContext(), rowItem.xGap)
            des.yGap = DimenHelper.dip2px(getContext(), rowItem.yGap)

            des.leftMargin = DimenHelper.dip2px(getContext(), rowItem.leftMargin)
            des.rightMargin = DimenHelper.dip2px(getContext(), rowItem.rightMargin)
            des.topMargin = DimenHelper.dip2px(getContext(), rowItem.topMargin)
            des.bottomMargin = DimenHelper.dip2px(getContext(), rowItem.bottomMargin)
            // Color and style go through unchanged. Only lengths are converted to pixels.
            des.gridSeperationLineDescription = GridSeperationLineDescription(rowItem.separatorColor, rowItem.separatorStyle)



            // Gets exactly one entry per cell item, in the same order, so positions match the cell
            // list.
            val itemDescriptions = ArrayList<GridItemDescription>()
            rowItem.cellItems?.forEach {
                if (it is GridItem) {
                    // A named cell uses the constructor that takes a name. An unnamed one is
                    // placed only by its start and span values.
                    if (it.name != null) {
                        itemDescriptions.add(GridItemDescription(
                                it.name,
                                it.columnStart,
                                it.rowStart,
                                it.columnSpan,
                                it.rowSpan,
                                DimenHelper.dip2px(getContext(), it.leftMargin),
                                DimenHelper.dip2px(getContext(), it.topMargin),
                                DimenHelper.dip2px(getContext(), it.topMargin),
                                DimenHelper.dip2px(getContext(), it.rightMargin)
                        ))

                    } else {
                        itemDescriptions.add(GridItemDescription(
                                it.columnStart,
                                it.rowStart,
                                it.columnSpan,
                                it.rowSpan,
                                DimenHelper.dip2px(getContext(), it.leftMargin),
                                DimenHelper.dip2px(getContext(), it.topMargin),
                                DimenHelper.dip2px(getContext(), it.topMargin),
                                DimenHelper.dip2px(getContext(), it.rightMargin)
                        ))
                    }

                } else {
                    // A cell item that is not a GridItem still gets an empty description, which
                    // keeps the list aligned with the cells.
                    itemDescriptions.add(GridItemDescription())
                }
            }
            des.gridItemDescription = itemDescriptions

            // A null template leaves the column widths unset, while an empty list sets an empty
            // one.
            rowItem.columnWidthTemplate?.let {
                val columnWidths = ArrayList<GridTemplateDescription>()
                it.forEach {
                    // "%" is checked before "fr". So "25%" becomes percentage 25.0, "2fr" becomes
                    // weight 2.0, and "120" becomes pixel 120.0. The pixel number is not passed
                    // through dip2px, and text such as "auto" makes toFloat throw
                    // NumberFormatException.
                    if (it.contains("%")) {
                        val gridTemplateDescription = GridTemplateDescription(
                                GRID_TEMPLATE_STYLE_PERCENTAGE,
                                it.substring(0, it.indexOf("%")).toFloat()
                        )
                        columnWidths.add(gridTemplateDescription)
                    } else if (it.contains("fr")) {
                        val gridTemplateDescription = GridTemplateDescription(
                                GRID_TEMPLATE_STYLE_WEIGHT,
                                it.substring(0, it.indexOf("fr")).toFloat()
                        )
                        columnWidths.add(gridTemplateDescription)
                    } else {
                        val gridTemplateDescription = GridTemplateDescription(
                                GRID_TEMPLATE_STYLE_PIXEL,
                                it.toFloat())
                        columnWidths.add(gridTemplateDescription)
                    }
                }
                des.gridTemplateDescriptionColumnWidth = columnWidths
            }

            // Parsed by the same rules as the column template above, for example "1fr" becomes
            // weight 1.0.
            rowItem.rowHeightTemplate?.let {
                val rowHeights = ArrayList<GridTemplateDescription>()
                it.forEach {
                    if (it.contains("%")) {
                        val gridTemplateDescription = GridTemplateDescription(
                                GRID_TEMPLATE_STYLE_PERCENTAGE,
                                it.substring(0, it.indexOf("%")).toFloat()
                        )
                        rowHeights.add(gridTemplateDescription)
                    } else if (it.contains("fr")) {
                        val gridTemplateDescription = GridTemplateDescription(
                                GRID_TEMPLATE_STYLE_WEIGHT,
                                it.substring(0, it.indexOf("fr")).toFloat()
                        )
                        rowHeights.add(gridTemplateDescription)
                    } else {
                        val gridTemplateDescription = GridTemplateDescription(
                                GRID_TEMPLATE_STYLE_PIXEL,
                                it.toFloat())
                        rowHeights.add(gridTemplateDescription)
                    }
                }
                des.gridTemplateDescriptionRowHeight = rowHeights
            }

            // Stored only when present, so a null value keeps GridDescription's default.
            rowItem.gridAreas?.let {
                des.gridAreasDescription = it
            }
            shieldRow.description = des
        }
        // Cells are set whether or not a drawInfo was used.
        shieldRow.setCellItems(rowItem.cellItems)

        // A new config replaces any old one on every call, titled with the item's group tag.
        shieldRow.config = ExtensionConfig(shieldRow)
        shieldRow.config?.title = rowItem.groupTag

        // An existing callback object is kept. An AnimationConverter is created only when none is
        // set.
        if (shieldRow.itemCallbacks == null){
            shieldRow.itemCallbacks = AnimationConverter()
        }
        return false
    }
}
