package com.dianping.shield.dynamic.model.module

/**
 * Base of the module infos; identifier is null until set.
 */
open class BaseModuleInfo {
    open var identifier: String? = null
}
