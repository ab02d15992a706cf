package com.dianping.shield.entity;

import com.dianping.agentsdk.framework.AgentInterface;

/**
 * A node of a page that has a place in the page's list: here an agent (its cell). Two infos of the
 * same agent are equal, so an agent's info can key its position.
 */
public class NodeInfo {
    public final AgentInterface agent;

    private NodeInfo(AgentInterface agent) {
        this.agent = agent;
    }

    public static NodeInfo agent(AgentInterface agent) {
        return new NodeInfo(agent);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NodeInfo && ((NodeInfo) o).agent == agent;
    }

    @Override
    public int hashCode() {
        return agent != null ? agent.hashCode() : 0;
    }
}
