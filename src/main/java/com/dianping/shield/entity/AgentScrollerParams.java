package com.dianping.shield.entity;

import com.dianping.agentsdk.framework.AgentInterface;

/**
 * Where to scroll a Shield page: an agent and a section of it, and how.
 */
public class AgentScrollerParams {
    public AgentInterface agent;
    public int section;
    public boolean needAutoOffset;
    public boolean smooth = true;
    public boolean needPauseExpose;

    public static AgentScrollerParams toSection(AgentInterface agent, int section) {
        AgentScrollerParams params = new AgentScrollerParams();
        params.agent = agent;
        params.section = section;
        return params;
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
