package com.dianping.shield.dynamic.agent;

import android.support.v4.app.Fragment;

import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;

/**
 * The agent of a dynamic tab module (its tabs' modules under its tab row): a
 * dynamic module agent whose script's painting is that module kind's info.
 */
public class DynamicTabAgent extends DynamicAgent {

    public DynamicTabAgent(Fragment fragment, ModuleInterface bridge, PageContainerInterface<?> pageContainer) {
        super(fragment, bridge, pageContainer);
    }
}
