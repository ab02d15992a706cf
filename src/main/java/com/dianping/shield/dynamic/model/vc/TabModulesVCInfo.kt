package com.dianping.shield.dynamic.model.vc

import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.model.extra.MPTInfo

/**
 * What a tab's module page paints of itself: its settings, separator lines, pull to refresh,
 * colours, statistics info, bounce and scroll bar, and how far a pull must go before it refreshes.
 */
open class TabModulesVCInfo : DiffableInfo {
    var settingInfo: ModulesVCSettingInfo? = null
    var separatorLineInfo: SeparatorLineInfo? = null
    var dragRefreshInfo: DragRefreshInfo? = null
    var backgroundColor: String? = null
    var pageBackgroundColor: String? = null
    var mptInfo: MPTInfo? = null
    var cancelPullToRefreshThreshold: Int? = null
    var enableBounce: Boolean? = null
    var showScrollIndicator: Boolean? = null
}
