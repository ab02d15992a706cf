package com.dianping.shield.dynamic.protocols;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.Bridge;

/**
 * A dynamic module's host as its bridge modules see it: the agent that shows the module, and the
 * page's bridge to the app.
 */
public interface BridgeModuleHost {
    HoloAgent getHoloAgent();

    Bridge getBridge();

    /** The name of the page the module is on. */
    String getPageName();
}
