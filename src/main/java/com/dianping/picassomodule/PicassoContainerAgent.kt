/*
 * Acts as a dynamic container agent that gets its module mapping, alias and monitoring key from
 * the Picasso module helpers, matching what PicassoAgent does for a single agent.
 */
package com.dianping.picassomodule

import android.support.v4.app.Fragment
import com.dianping.agentsdk.framework.ModuleInterface
import com.dianping.agentsdk.framework.PageContainerInterface
import com.dianping.picassomodule.mapping.PicassoModuleMapping
import com.dianping.picassomodule.utils.PicassoAliasUtil
import com.dianping.shield.dynamic.agent.DynamicContainerAgent
import com.dianping.shield.dynamic.mapping.DynamicMapping
import com.dianping.shield.monitor.ShieldGAKey
import com.dianping.shield.monitor.ShieldGAType
import com.meituan.android.paladin.PaladinResources

class PicassoContainerAgent(fragment: Fragment?, agentCellManager: ModuleInterface?, host: PageContainerInterface<*>?) : DynamicContainerAgent(fragment, agentCellManager, host) {
    private var shieldGAInfo: ShieldGAKey? = null

    companion object {
        init {
            PaladinResources.register("e9d85a62be00eef69c621a47a699d7b2")
        }
    }

    /**
     * Casts the PicassoModuleMapping object to the mapping type that the base class expects.
     */
    override fun getDynamicMapping(): DynamicMapping {
        return PicassoModuleMapping as DynamicMapping
    }

    /**
     * Resolves with the module's environment, as PicassoAgent does.
     */
    override fun getAliasName(): String {
        return PicassoAliasUtil.getAliasName(this, dynamicExecutor)
    }

    /**
     * Nothing in this class assigns shieldGAInfo, so each call builds a new key from the current
     * alias.
     */
    override fun getShieldGAInfo(): ShieldGAKey {
        return shieldGAInfo ?: ShieldGAKey(
                ShieldGAType.PICASSOMODULE,
                getAliasName()
        )
    }
}
