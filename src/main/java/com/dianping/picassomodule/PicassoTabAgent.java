/*
 * Binds the Picasso module mapping to the shared dynamic tab agent. Its alias and its cached
 * monitoring key are built the same way as in PicassoScrollTabAgent. Refresh requests for host
 * view items go to the dynamic host, but only while one exists.
 */
package com.dianping.picassomodule;

import android.support.v4.app.Fragment;

import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.picassomodule.mapping.PicassoModuleMapping;
import com.dianping.picassomodule.utils.PicassoAliasUtil;
import com.dianping.shield.dynamic.agent.DynamicTabAgent;
import com.dianping.shield.dynamic.protocols.ComputingItem;
import com.dianping.shield.monitor.ShieldGAType;

import org.jetbrains.annotations.NotNull;

public class PicassoTabAgent extends DynamicTabAgent {

    static {
        com.meituan.android.paladin.b.a("23f6d8696ed63de7dc4bbdc6eb153cdf");
    }

    public PicassoTabAgent(Fragment fragment, ModuleInterface dPEnvironment, PageContainerInterface<?> agentManager) {
        super(fragment, dPEnvironment, agentManager);
    }

    @NotNull
    @Override
    public com.dianping.shield.dynamic.mapping.DynamicMapping getDynamicMapping() {
        return PicassoModuleMapping.INSTANCE;
    }

    @NotNull
    @Override
    public String getAliasName() {
        // The alias is worked out from this agent and the executor current at call time.
        return PicassoAliasUtil.getAliasName(this, getDynamicExecutor());
    }

    private com.dianping.shield.monitor.ShieldGAKey shieldGAInfo;

    @Override
    public com.dianping.shield.monitor.ShieldGAKey getShieldGAInfo() {
        // The key is created once, with the alias at that moment, and returned unchanged on later
        // calls.
        if (shieldGAInfo == null) shieldGAInfo = new com.dianping.shield.monitor.ShieldGAKey(ShieldGAType.PICASSOMODULE, getAliasName());
        return shieldGAInfo;
    }

    @Override
    public void refreshHostViewItem(@NotNull ComputingItem computingItem) {
        // A null dynamic host makes this a no-op.
        if(getDynamicHost() != null){
            getDynamicHost().refreshHostViewItem(computingItem);
        }
    }
}
