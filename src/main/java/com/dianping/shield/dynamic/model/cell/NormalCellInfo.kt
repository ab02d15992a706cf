package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ActionsConfigurationInfo
import com.dianping.shield.dynamic.model.extra.ExposeInfo

/**
 * A plain row: its view, reuse id, arrow, clipping, and the swipe actions before and after it.
 */
class NormalCellInfo : CellInfo.BaseCellInfo(), ExposeInfo {
    override var exposeDelay: Int? = null
    override var exposeCallback: String? = null
    override var appearOnScreenCallback: String? = null
    override var disappearFromScreenCallback: String? = null
    var reuseIdentifier: String? = null
    var showArrow: Boolean? = null
    var arrowPositionType: Int? = null
    var arrowOffset: Int? = null
    var arrowTintColor: String? = null
    var clipToBounds: Boolean? = null
    var leadingActionsConfiguration: ActionsConfigurationInfo? = null
    var trailingActionsConfiguration: ActionsConfigurationInfo? = null
}
