package com.dianping.agentsdk.framework;

import com.dianping.shield.framework.ShieldConfigInfo;

import java.util.ArrayList;

/**
 * One source of a page's agent configuration: whether it applies now, and the agents it names, in
 * groups.
 */
public interface AgentListConfig {
    boolean shouldShow();

    ArrayList<ArrayList<ShieldConfigInfo>> getAgentGroupConfig();
}
