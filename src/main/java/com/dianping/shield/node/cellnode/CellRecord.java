package com.dianping.shield.node.cellnode;

import com.dianping.agentsdk.framework.AgentInterface;

import java.util.ArrayList;

/**
 * The record of one agent's cell on a page: the agent and the sections its cell shows, in order.
 */
public class CellRecord {
    public AgentInterface agent;
    public ArrayList<ShieldSection> sections = new ArrayList<>();

    public CellRecord(AgentInterface agent) {
        this.agent = agent;
    }

    public ShieldSection getSection(int index) {
        return sections.get(index);
    }
}
