package com.dianping.agentsdk.framework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view a Shield page puts its agents in: it makes the page's view, gives each agent its slot,
 * and scrolls to an agent's slot.
 */
public interface PageContainerInterface<T extends ViewGroup> {
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    ViewGroup addAgentSlot(String agentKey);

    void removeAgentSlots();

    void scrollToAgent(String agentKey, boolean smooth);
}
