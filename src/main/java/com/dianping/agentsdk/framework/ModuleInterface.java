package com.dianping.agentsdk.framework;

import com.dianping.shield.entity.AgentScrollerParams;
import com.dianping.shield.entity.PageDividerThemeParams;
import com.dianping.shield.bridge.feature.AgentFinderInterface;

/**
 * What an agent asks of the page that hosts it: the page's white board, its other agents, and
 * scrolling to an agent.
 */
public interface ModuleInterface extends AgentFinderInterface {
    WhiteBoard getWhiteBoard();

    void scrollToNode(AgentScrollerParams params);

    /** How the page draws the gaps between its sections (for one, whether the last footer shows). */
    void setPageDividerTheme(PageDividerThemeParams params);
}
