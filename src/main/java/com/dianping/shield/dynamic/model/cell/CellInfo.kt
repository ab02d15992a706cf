package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ColorUnionType
import com.dianping.shield.dynamic.model.extra.MarginInfo
import com.dianping.shield.dynamic.model.vc.SeparatorLineInfo
import com.dianping.shield.dynamic.model.view.BaseViewInfo

/**
 * A cell of a dynamic section.
 */
interface CellInfo {

    /**
     * What every kind of cell has: its background (plain or gradient), its selection style, margins
     * and separator line, and (with a view's fields) its statistics and ad report.
     */
    open class BaseCellInfo : BaseViewInfo(), CellInfo {
        var backgroundColor: String? = null
        var gradientBackgroundColor: ColorUnionType.GradientColorInfo? = null
        var selectionStyle: Int? = null
        var autoMargin: Boolean? = null
        var marginInfo: MarginInfo? = null
        var separatorLineStyle: Int? = null
        var separatorLineInfo: SeparatorLineInfo? = null
    }
}
