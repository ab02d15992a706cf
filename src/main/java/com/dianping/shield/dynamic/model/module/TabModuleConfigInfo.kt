package com.dianping.shield.dynamic.model.module

import com.dianping.shield.dynamic.model.vc.ModuleKeyUnionType
import com.dianping.shield.dynamic.model.vc.TabModulesVCInfo

/**
 * One tab of a tab module: its title, its modules (config key and keys), the extra modules after
 * them, the values handed to its modules, and its page settings.
 */
class TabModuleConfigInfo {
    var title: String? = null
    var configKey: String? = null
    var moduleKeys: List<List<ModuleKeyUnionType>>? = null
    var extraConfigKey: String? = null
    var extraModuleKeys: List<List<ModuleKeyUnionType>>? = null
    var extraInfo: HashMap<String, Any>? = null
    var vcSetting: TabModulesVCInfo? = null
}
