package com.dianping.shield.dynamic.agent;

import android.support.v4.app.Fragment;

import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;

/**
 * The agent of a dynamic container module (a module made of other modules): a
 * dynamic module agent whose script's painting is that module kind's info.
 */
public class DynamicContainerAgent extends DynamicAgent {

    public DynamicContainerAgent(Fragment fragment, ModuleInterface bridge, PageContainerInterface<?> pageContainer) {
        super(fragment, bridge, pageContainer);
    }
}
