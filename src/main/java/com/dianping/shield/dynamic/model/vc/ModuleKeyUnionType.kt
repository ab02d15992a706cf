package com.dianping.shield.dynamic.model.vc

/**
 * One module key of a module page's layout (ModulesVCInfo.moduleKeys, groups of keys): a module
 * named by its struct, with its priority.
 */
sealed class ModuleKeyUnionType {
    class StructKey(val name: String, val priority: Int) : ModuleKeyUnionType()
}
