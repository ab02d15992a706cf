package com.dianping.agentsdk.framework;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One agent of a page's configuration: its class and its index in the page ("group.position"); a
 * configured class that is no agent is kept in extraClass.
 */
public class AgentInfo {
    public Class agentClass;
    public String index;
    public Class extraClass;
    public int configPriority;
    public HashMap<String, Serializable> arguments;

    public AgentInfo(Class agentClass, String index) {
        this.agentClass = agentClass;
        this.index = index;
    }
}
