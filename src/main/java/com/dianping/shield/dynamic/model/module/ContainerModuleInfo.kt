package com.dianping.shield.dynamic.model.module

import com.dianping.shield.dynamic.model.vc.ModuleKeyUnionType

/** A module made of other modules: its module layout's config key and its module keys. */
class ContainerModuleInfo : BaseModuleInfo() {
    var configKey: String? = null
    var moduleKeys: List<List<ModuleKeyUnionType>>? = null
}
