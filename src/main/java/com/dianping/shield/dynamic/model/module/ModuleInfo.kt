/*
 * Holds a module's display settings as a plain mutable model, with no logic of its own. Every
 * property is nullable and starts as null, so an unset value stays distinct from false or zero.
 * Besides what BaseModuleInfo supplies, it meets the ScrollEvent contract with a throttle and
 * string-valued scroll handlers.
 */
package com.dianping.shield.dynamic.model.module

import com.dianping.shield.dynamic.model.extra.ColorUnionType
import com.dianping.shield.dynamic.model.extra.MGEInfo
import com.dianping.shield.dynamic.model.extra.ScrollEvent
import com.dianping.shield.dynamic.model.section.SectionInfo
import com.dianping.shield.dynamic.model.view.HoverViewInfo
import com.dianping.shield.dynamic.model.view.PopViewInfo
import com.dianping.shield.dynamic.model.view.ViewInfo

class ModuleInfo : BaseModuleInfo(), ScrollEvent{

    var enableOnScreenNotice : Boolean? = null

    var sectionHeaderHeight: Int? = null
    var sectionFooterHeight: Int? = null
    var linkType: Int? = null
    var loadingStatus: Int? = null
    var loadingView: ViewInfo? = null
    var loadingFailView: ViewInfo? = null
    var loadingMoreStatus: Int? = null
    var loadingMoreView: ViewInfo? = null
    var loadingMoreFailView: ViewInfo? = null
    var empty: Boolean? = null
    var emptyMessage: String? = null
    var emptyView: ViewInfo? = null
    /**
     * Holds the nested SectionInfo entries; a null list and an empty list stay distinct here.
     */
    var children: ArrayList<SectionInfo>? = null
    var viewMgeInfo: MGEInfo? = null
    var hoverView: HoverViewInfo? = null
    var popView: PopViewInfo? = null
    var animationType: Int? = null
    var sectionHeaderBackgroundColor: ColorUnionType? = null
    var sectionFooterBackgroundColor: ColorUnionType? = null
    var loadingMoreCellHideBackground: Boolean? = null
    var loadingMoreFailCellHideBackground: Boolean? = null
    var autoExposeViewType: Int? = null

    override var identifier: String? = null

    override var scrollEventThrottle: Int? = null

    /**
     * The scroll handlers here are held as strings rather than functions, so this model carries no
     * executable code.
     */
    override var onScroll: String? = null

    override var onMomentumScrollBegin: String? = null

    override var onMomentumScrollEnd: String? = null

    override var onScrollBeginDrag: String? = null

    override var onScrollEndDrag: String? = null
}
