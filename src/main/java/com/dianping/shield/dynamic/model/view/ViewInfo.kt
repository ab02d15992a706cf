package com.dianping.shield.dynamic.model.view

/**
 * Base of the view infos.
 */
open class ViewInfo : BaseViewInfo()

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
class GridItemInfo
