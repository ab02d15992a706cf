/*
 * Derives the alias name that identifies a dynamic chassis, including chassis hosted inside
 * another Picasso host. getAliasName picks an imported-module prefix by chassis type. When the
 * source string holds that prefix followed later by the triple-underscore divider, only the text
 * between them is kept. For a nested host wrapper, the root host's alias is joined in front with
 * the caret divider.
 */
package com.dianping.picassomodule.utils

import com.dianping.picassomodule.PicassoContainerAgent
import com.dianping.picassomodule.PicassoScrollTabAgent
import com.dianping.picassomodule.PicassoTabAgent
import com.dianping.picassomodule.env.PicassoEnvironment2
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper
import com.dianping.shield.dynamic.env.DynamicEnvironment
import com.meituan.android.paladin.b
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface

object PicassoAliasUtil {
    //插件传递的aliasname
    internal var IMPORTED_CONTAINER_PREFIX = "GCPicassoImportedModule/picassocontainer_"
        private set
    internal var IMPORTED_DIVIDER = "___"
        private set
    internal var IMPORTED_PREFIX = "GCPicassoImportedModule/picasso_"
        private set
    internal var IMPORTED_SCROLLTAB_PREFIX = "GCPicassoImportedModule/picassoscrolltab_"
        private set
    internal var IMPORTED_TAB_PREFIX = "GCPicassoImportedModule/picassotab_"
        private set

    //PicassoModule规范
    internal var ALIAS_DIVIDER = "^"
        private set

    /**
     * Reassigns the same values as the declarations; because the setters are private, these values
     * can change only inside this object.
     */
    init {
        b.a("52767762b60f91a0840cfb7a8655cfaa")
        IMPORTED_DIVIDER = "___"
        ALIAS_DIVIDER = "^"
        IMPORTED_PREFIX = "GCPicassoImportedModule/picasso_"
        IMPORTED_TAB_PREFIX = "GCPicassoImportedModule/picassotab_"
        IMPORTED_CONTAINER_PREFIX = "GCPicassoImportedModule/picassocontainer_"
        IMPORTED_SCROLLTAB_PREFIX = "GCPicassoImportedModule/picassoscrolltab_"
    }

    @JvmStatic
    fun getAliasName(chassisInterface: DynamicChassisInterface, dynamicEnv: DynamicEnvironment?): String {

        // 旧版兼容
        var aliasName = chassisInterface.hostName
        var prefix = IMPORTED_PREFIX
        // A chassis that matches none of the three agent types keeps the plain picasso prefix.
        when(chassisInterface){
            is PicassoContainerAgent-> prefix = IMPORTED_CONTAINER_PREFIX
            is PicassoTabAgent-> prefix = IMPORTED_TAB_PREFIX
            is PicassoScrollTabAgent-> prefix = IMPORTED_SCROLLTAB_PREFIX
        }

        // The environment's module key wins; without a Picasso environment the host name is used.
        val providerAliasName = (dynamicEnv as? PicassoEnvironment2)?.pageUrl?:aliasName
        aliasName = providerAliasName
        val prefixIndex = providerAliasName.indexOf(prefix, 0, false)
        val dividerIndex = providerAliasName.indexOf(IMPORTED_DIVIDER, 0, false)

        // Matching is case-sensitive and uses the first divider; with the plain prefix,
        // "GCPicassoImportedModule/picasso_shop___v2" yields "shop", while a missing prefix or
        // divider, or a divider inside the prefix, keeps the whole string.
        if (prefixIndex != -1 && dividerIndex != -1 && dividerIndex >= prefixIndex+prefix.length){
            aliasName = providerAliasName.substring(prefixIndex+prefix.length,dividerIndex)
        }

        val containerWrapper = chassisInterface.dynamicHost as? PicassoHostWrapper
        // A wrapper that is its own root gets no prefix; otherwise, for example, root alias "page"
        // and local alias "shop" give "page^shop".
        if (containerWrapper != null && containerWrapper.rootHost != containerWrapper) {
            return containerWrapper.rootHost.aliasName + ALIAS_DIVIDER + aliasName
        }
        return aliasName
    }
}
