package com.dianping.agentsdk.framework;

import android.view.ViewGroup;

/**
 * Lays a Shield page's agents out: each agent's section cell in the place the page gave the agent
 * (its slot of type T), laid out again when the agent's data changes, all taken down when the page
 * builds its agents again or ends.
 */
public interface CellManagerInterface<T extends ViewGroup> {
    /** The agent's section cell is laid out in this place from now on. */
    void addAgentCell(AgentInterface agent, T slot);

    /** Lays the agent's section cell out in its place, or refreshes it there. */
    void updateAgentCell(AgentInterface agent);

    /** Takes every agent's cell down. */
    void removeAllCells();
}
