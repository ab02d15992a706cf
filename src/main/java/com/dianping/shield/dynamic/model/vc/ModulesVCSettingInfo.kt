package com.dianping.shield.dynamic.model.vc

/**
 * A module page's layout settings: its margins, its sections' header and footer gaps and link
 * type, whether modules no longer named stay, its top hover offset and auto exposure kind. Fields
 * default to null (not given).
 */
open class ModulesVCSettingInfo {
    var leftMargin: Int? = null
    var rightMargin: Int? = null
    var sectionHeaderHeight: Int? = null
    var sectionFooterHeight: Int? = null
    var heightForExtraFirstSectionHeader: Int? = null
    var heightForExtraLastSectionFooter: Int? = null
    var linkType: Int? = null
    var reserveUnUsedModule: Boolean? = null
    var autoTopHoverOffset: Int? = null
    var autoExposeViewType: Int? = null
}
