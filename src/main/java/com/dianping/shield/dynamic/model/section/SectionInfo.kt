/*
 * SectionInfo declares no members. The open nested BaseSectionInfo holds the fields every section
 * shares, and grid and waterfall sections extend it with their columns, items and gaps. Each field
 * starts null, meaning the script left it unset.
 */
package com.dianping.shield.dynamic.model.section

import com.dianping.shield.dynamic.model.cell.CellInfo
import com.dianping.shield.dynamic.model.extra.ColorUnionType
import com.dianping.shield.dynamic.model.vc.SeparatorLineInfo
import com.dianping.shield.dynamic.model.view.ExtraViewInfo
import com.dianping.shield.dynamic.model.view.HeaderFooterViewInfo

/**
 * A section of a dynamic module; BaseSectionInfo is the base of each section kind.
 */
interface SectionInfo {
    open class BaseSectionInfo : SectionInfo {
        var identifier: String? = null
        var sectionHeaderHeight: Int? = null
        var sectionFooterHeight: Int? = null
        var linkType: Int? = null
        /**
         * A header or footer can be given as a cell, as a view info, or only by its height and
         * background colour.
         */
        var headerCell: CellInfo.BaseCellInfo? = null
        var footerCell: CellInfo.BaseCellInfo? = null
        var separatorLineInfo: SeparatorLineInfo? = null
        var sectionHeaderBackgroundColor: ColorUnionType? = null
        var sectionFooterBackgroundColor: ColorUnionType? = null
        var sectionHeaderView: HeaderFooterViewInfo? = null
        var sectionFooterView: HeaderFooterViewInfo? = null
        var sectionIndexTitle: String? = null
        var backgroundViewInfo: ExtraViewInfo? = null
    }
}
