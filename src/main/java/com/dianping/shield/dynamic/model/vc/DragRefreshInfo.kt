package com.dianping.shield.dynamic.model.vc

/**
 * Whether a module page can be pulled down to refresh, and the pull's offset. Fields default to
 * null (not given).
 */
open class DragRefreshInfo {
    var hasDragRefresh: Boolean? = null
    var offset: Int? = null
}
