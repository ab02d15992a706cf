package com.dianping.shield.feature;

import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.hotzone.AgentHotZone;

import java.util.ArrayList;
import java.util.Set;

/**
 * An agent that watches other agents pass the page's hot zones: the host names it watches (empty
 * for all), and the agents found there after a scroll.
 */
public interface ObserverFeature {
    Set<String> observerAgents();

    void onHotZoneLocationChanged(ArrayList<AgentHotZone> hotZones, ScrollDirection scrollDirection);
}
