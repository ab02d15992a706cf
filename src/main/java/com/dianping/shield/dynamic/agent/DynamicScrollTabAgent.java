package com.dianping.shield.dynamic.agent;

import android.support.v4.app.Fragment;

import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;

/**
 * The agent of a dynamic scroll-tab module (its tabs' modules paged sideways): a
 * dynamic module agent whose script's painting is that module kind's info.
 */
public class DynamicScrollTabAgent extends DynamicAgent {

    public DynamicScrollTabAgent(Fragment fragment, ModuleInterface bridge, PageContainerInterface<?> pageContainer) {
        super(fragment, bridge, pageContainer);
    }
}
