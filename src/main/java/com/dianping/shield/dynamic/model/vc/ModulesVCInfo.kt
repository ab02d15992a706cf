package com.dianping.shield.dynamic.model.vc

import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.model.extra.MPTInfo
import com.dianping.shield.dynamic.model.view.ExtraViewInfo

/**
 * What a module page's script paints of the page itself: its layout config and module keys,
 * settings, separator lines, pull to refresh, title bar, loading status, colours, statistics info
 * (mptInfo: its cid, category and labs), the background and mask layers of the page and of its list,
 * bounce and scroll bar. Fields default to null (not given).
 */
open class ModulesVCInfo : DiffableInfo {
    var configKey: String? = null
    var moduleKeys: List<List<ModuleKeyUnionType>>? = null
    var separatorLineInfo: SeparatorLineInfo? = null
    var settingInfo: ModulesVCSettingInfo? = null
    var dragRefreshInfo: DragRefreshInfo? = null
    var titleBarInfo: TitleBarInfo? = null
    var loadingStatus: Int? = null
    var backgroundColor: String? = null
    var pageBackgroundColor: String? = null
    var mptInfo: MPTInfo? = null
    var backgroundView: ExtraViewInfo? = null
    var maskView: ExtraViewInfo? = null
    var pageBackgroundView: ExtraViewInfo? = null
    var pageMaskView: ExtraViewInfo? = null
    var enableBounce: Boolean? = null
    var showScrollIndicator: Boolean? = null
}
