/*
 * Binds the Picasso module mapping to the shared dynamic scroll-tab agent. The agent's alias comes
 * from PicassoAliasUtil, which is given the agent and its current dynamic executor. That alias is
 * then used to build one monitoring key, which is cached. Refresh requests for host view items are
 * passed on to the dynamic host when one is present.
 */
package com.dianping.picassomodule;

import android.support.v4.app.Fragment;

import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.picassomodule.mapping.PicassoModuleMapping;
import com.dianping.picassomodule.utils.PicassoAliasUtil;
import com.dianping.shield.dynamic.agent.DynamicScrollTabAgent;
import com.dianping.shield.dynamic.protocols.HostViewItemRefresher;
import com.dianping.shield.dynamic.protocols.ComputingItem;
import com.dianping.shield.monitor.ShieldGAType;

import org.jetbrains.annotations.NotNull;

public class PicassoScrollTabAgent extends DynamicScrollTabAgent implements HostViewItemRefresher {

    static {
        com.meituan.android.paladin.b.a("14f9a56ac1e68a39467984e51fbfb108");
    }

    public PicassoScrollTabAgent(@NotNull Fragment fragment, @NotNull ModuleInterface dPEnvironment, @NotNull PageContainerInterface<?> agentManager) {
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
        // The result depends on whatever executor getDynamicExecutor returns at call time.
        return PicassoAliasUtil.getAliasName(this, getDynamicExecutor());
    }

    private com.dianping.shield.monitor.ShieldGAKey shieldGAInfo;

    @Override
    public com.dianping.shield.monitor.ShieldGAKey getShieldGAInfo() {
        // The key is built on the first call and then reused, so it keeps the alias from that
        // first call even if getAliasName would later return something else.
        if (shieldGAInfo == null) shieldGAInfo = new com.dianping.shield.monitor.ShieldGAKey(ShieldGAType.PICASSOMODULE, getAliasName());
        return shieldGAInfo;
    }

    @Override
    public void refreshHostViewItem(@NotNull ComputingItem computingItem) {
        // With no dynamic host the refresh request is dropped without any error.
        if(getDynamicHost() != null){
            getDynamicHost().refreshHostViewItem(computingItem);
        }
    }
}
