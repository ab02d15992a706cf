package com.dianping.shield.dynamic.model.section

import com.dianping.shield.dynamic.model.extra.MarginInfo
import com.dianping.shield.dynamic.model.view.ReusableViewInfo

/**
 * A section of grid items: its columns, items, gaps, background, margins and selection style.
 */
class GridSectionInfo : SectionInfo.BaseSectionInfo() {
    var colCount: Int = 0
    var children: MutableList<ReusableViewInfo>? = null
    var xGap: Int? = null
    var yGap: Int? = null
    var backgroundColor: String? = null
    var autoMargin: Boolean? = null
    var marginInfo: MarginInfo? = null
    var selectionStyle: Int? = null
}
