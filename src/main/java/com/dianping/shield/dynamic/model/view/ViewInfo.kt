package com.dianping.shield.dynamic.model.view

/**
 * Base of the view infos.
 */
open class ViewInfo : BaseViewInfo(), com.dianping.shield.dynamic.model.extra.ExposeInfo {
    override var exposeDelay: Int? = null
    override var exposeCallback: String? = null
    override var appearOnScreenCallback: String? = null
    override var disappearFromScreenCallback: String? = null
}

/**
 * A view info whose view can be reused; every field starts null.
 */
open class ReusableViewInfo : ViewInfo(), ReusableViewInfoProps {
    override var willDisplayCallback: String? = null
    override var didEndDisplayingCallback: String? = null
    override var reuseIdentifier: String? = null
    override var estimatedHeight: Int? = null
    override var skeletonData: Any? = null
}

/**
 * Where a grid item sits in its grid.
 */
class GridItemInfo {
    var rowStart: Int? = null
    var colStart: Int? = null
    var rowSpan: Int? = null
    var colSpan: Int? = null
    var gridAreaTag: String? = null
    var marginInfo: com.dianping.shield.dynamic.model.extra.MarginInfo? = null
}
