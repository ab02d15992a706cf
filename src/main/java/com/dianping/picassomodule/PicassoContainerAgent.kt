package com.dianping.picassomodule

import android.support.v4.app.Fragment
import com.dianping.agentsdk.framework.AgentCellManager
import com.dianping.agentsdk.framework.AgentHost
import com.dianping.picassomodule.mapping.PicassoModuleMapping
import com.dianping.picassomodule.utils.PicassoModuleNamer
import com.dianping.shield.dynamic.agent.DynamicContainerAgent
import com.dianping.shield.dynamic.mapping.DynamicMapping
import com.dianping.shield.monitor.ShieldGAKey
import com.dianping.shield.monitor.ShieldGAType
import com.meituan.android.paladin.PaladinResources

class PicassoContainerAgent(fragment: Fragment?, agentCellManager: AgentCellManager?, host: AgentHost<*>?) : DynamicContainerAgent(fragment, agentCellManager, host) {
    private var shieldGAInfo: ShieldGAKey? = null

    companion object {
        init {
            PaladinResources.register("e9d85a62be00eef69c621a47a699d7b2")
        }
    }

    /**
     * The cast throws ClassCastException if INSTANCE is not a DynamicMapping.
     */
    override fun getDynamicMapping(): DynamicMapping {
        return PicassoModuleMapping.INSTANCE as DynamicMapping
    }

    /**
     * Resolves with getExecEnvironment(), where PicassoAgent passes getDynamicExecEnvironment().
     */
    override fun getAliasName(): String {
        return PicassoModuleNamer.resolveHostName(this, getExecEnvironment())
    }

    /**
     * While shieldGAInfo is null, each call builds a new key from the alias name current at that
     * call.
     */
    override fun getShieldGAInfo(): ShieldGAKey {
        return shieldGAInfo ?: ShieldGAKey(
                ShieldGAType.PICASSOMODULE,
                getAliasName()
        )
    }
}
