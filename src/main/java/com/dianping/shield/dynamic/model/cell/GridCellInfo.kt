package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType
import com.dianping.shield.dynamic.model.view.GridItemViewInfo

/**
 * A grid row: its columns, rows and height, its items, gaps, the grid's row heights, column widths
 * and named areas, its selection style and lines, and its background and mask views.
 */
class GridCellInfo : CellInfo.BaseCellInfo(), ExposeInfo {
    override var exposeDelay: Int? = null
    override var exposeCallback: String? = null
    override var appearOnScreenCallback: String? = null
    override var disappearFromScreenCallback: String? = null
    var reuseIdentifier: String? = null
    var colCount: Int = 0
    var rowCount: Int? = null
    var gridHeight: Int? = null
    var children: ArrayList<GridItemViewInfo>? = null
    var backgroundView: ExtraViewUnionType? = null
    var maskView: ExtraViewUnionType? = null
    var xGap: Int? = null
    var yGap: Int? = null
    var gridRowHeights: ArrayList<String>? = null
    var gridColWidths: ArrayList<String>? = null
    var gridAreas: ArrayList<ArrayList<String>>? = null
    var gridSelectionStyle: Int? = null
    var gridSeparatorLineStyle: Int? = null
    var gridSeparatorLineColor: String? = null
}
