package com.dianping.shield.dynamic.model.module

/**
 * Base of the module infos; identifier is null until set.
 */
open class BaseModuleInfo : com.dianping.shield.dynamic.model.DiffableInfo {
    open var identifier: String? = null
}
