package com.dianping.shield.dynamic.model.module

import com.dianping.shield.dynamic.model.extra.ScrollEvent

/**
 * Every field starts as null, so an unset value stays distinct from false, zero or empty.
 */
class ModuleInfo : BaseModuleInfo(), ScrollEvent{

    var enableOnScreenNotice : Boolean? = null

    override var identifier: String? = null

    override var scrollEventThrottle: Int? = null

    override var onScroll: String? = null

    override var onMomentumScrollBegin: String? = null

    override var onMomentumScrollEnd: String? = null

    override var onScrollBeginDrag: String? = null

    override var onScrollEndDrag: String? = null
}
