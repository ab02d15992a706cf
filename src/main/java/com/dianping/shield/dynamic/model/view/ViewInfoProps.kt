/*
 * These are property sets that view info classes implement, one feature each: reuse and display
 * callbacks, pull to refresh, touch handling, fixed margins, grid placement, header and footer
 * margins, hover animation and tab selection. ReusableViewInfo implements ReusableViewInfoProps
 * and overrides each of its properties with null.
 */
package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.extra.MarginInfo
import com.dianping.shield.entity.IndexPath

interface ReusableViewInfoProps {
    var willDisplayCallback: String?
    var didEndDisplayingCallback: String?
    var reuseIdentifier: String?
    var estimatedHeight: Int?
    var skeletonData: Any?
}

interface DragRefreshViewInfoProps {
    var threshold: Int?
    var onRefreshSuccess: String?
    var onDragRefreshStatusChanged: String?
    var onPull: Boolean?
}

interface ExtraViewInfoProps {
    var userInteractionEnabled: Boolean?
}

interface FixedMarginViewInfoProps {
    var fixedMarginInfo: MarginInfo?
}

interface GridItemViewInfoProps {
    var gridItemInfo: GridItemInfo?
}

interface HeaderFooterViewInfoProps {
    var marginInfo: MarginInfo?
    var autoMargin: Boolean?
}

/**
 * These are the same animation fields PopViewInfo declares, plus whether the view moves with
 * scrolling.
 */
interface HoverViewInfoProps {
    var showAnimationType: Int?
    var dismissAnimationType: Int?
    var needFollowScroll: Boolean?
}

interface TabViewInfoProps {
    var onTabSelectedStatusChanged: String?
    var anchorIndexPath: IndexPath?
}
