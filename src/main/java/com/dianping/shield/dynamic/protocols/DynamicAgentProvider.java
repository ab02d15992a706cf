/*
 * Lets an implementer be handed the HoloAgent it works with.
 */
package com.dianping.shield.dynamic.protocols;

import com.dianping.agentsdk.agent.HoloAgent;

/**
 * 提供holoagent
 */
public interface DynamicAgentProvider {
    void setHoloAgent(HoloAgent agent);
}
