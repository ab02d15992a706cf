package com.dianping.shield.entity;

import com.dianping.agentsdk.framework.AgentInterface;

/**
 * Where to scroll a Shield page: an agent and a section (or a row) of it, and how.
 */
public class AgentScrollerParams {
    public AgentInterface agent;
    public int section;
    public boolean needAutoOffset;
    public boolean smooth = true;
    public boolean needPauseExpose;
    /** The row of the section to scroll to; -1: the section itself. */
    public int row = -1;
    /** Pixels the target stays below the page's top. */
    public int offset;

    /** The page itself: the offset is where the page's top goes (the MRN module page's scroll to a position). */
    public static AgentScrollerParams toPage() {
        return new AgentScrollerParams();
    }

    /** An agent's top: its first section. */
    public static AgentScrollerParams toAgent(AgentInterface agent) {
        return toSection(agent, 0);
    }

    public static AgentScrollerParams toSection(AgentInterface agent, int section) {
        AgentScrollerParams params = new AgentScrollerParams();
        params.agent = agent;
        params.section = section;
        return params;
    }

    public static AgentScrollerParams toRow(AgentInterface agent, int section, int row) {
        AgentScrollerParams params = toSection(agent, section);
        params.row = row;
        return params;
    }

    public AgentScrollerParams setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public AgentScrollerParams setNeedAutoOffset(boolean needAutoOffset) {
        this.needAutoOffset = needAutoOffset;
        return this;
    }

    public AgentScrollerParams setSmooth(boolean smooth) {
        this.smooth = smooth;
        return this;
    }

    public AgentScrollerParams setNeedPauseExpose(boolean needPauseExpose) {
        this.needPauseExpose = needPauseExpose;
        return this;
    }
}
