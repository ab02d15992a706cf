package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.view.ExtraViewUnionType
import com.dianping.shield.dynamic.model.view.ScrollCellAttachViewInfo

/**
 * A cell that scrolls its children sideways, with an optional background, mask and attach view.
 */
class ScrollCellInfo : CellInfo {
    var children: ArrayList<ExtraViewUnionType>? = null
    var backgroundView: ExtraViewUnionType? = null
    var maskView: ExtraViewUnionType? = null
    var attachView: ScrollCellAttachViewInfo? = null
}
