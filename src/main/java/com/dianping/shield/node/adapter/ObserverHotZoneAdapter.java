/*
 * Reports hot zones by agent host name to a bound ObserverFeature. For each item, dispatchHotZones
 * builds an AgentHotZone from the host name of the agent that owns the node's cell. When the host
 * filter has entries, only zones whose host name starts with one of them are reported; otherwise
 * every zone is reported. bindFeature must run first, because it sets both the feature and the
 * filter.
 */
package com.dianping.shield.node.adapter;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.ObserverFeature;
import com.dianping.shield.node.adapter.hotzone.AgentHotZone;
import com.dianping.shield.node.adapter.hotzone.HotZoneItem;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.dianping.shield.node.adapter.status.StatusHost;
import com.dianping.shield.node.cellnode.CellNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ObserverHotZoneAdapter extends BaseHotZoneAdapter {

    private ObserverFeature feature;
    private ArrayList<AgentHotZone> hotZones = new ArrayList<>();
    private ArrayList<AgentHotZone> visibleHotZones = new ArrayList<>();
    /**
     * Host name prefixes to report. When a parent name is given, each observed agent becomes
     * parent@agent, so parent "p" and agent "a" give "p@a".
     */
    private Set<String> hostFilter;

    public ObserverHotZoneAdapter(StatusHost statusHost) {

        super(statusHost);
    }


    void bindFeature(ObserverFeature feature, String parentName) {
        this.feature = feature;

        // Builds a new set for the prefixed names rather than changing the set returned by the
        // feature.
        if (parentName != null){
            Set<String> tempSet = new HashSet<>();
            Set<String> originSet = feature.observerAgents();
            for (String agent:originSet){
                tempSet.add(parentName + "@" + agent);
            }
            hostFilter = tempSet;
        }else {
            hostFilter = feature.observerAgents();
        }
    }


    @Override
    public void dispatchHotZones(ArrayList<HotZoneItem> hotZoneNodes, ScrollDirection scrollDirection) {
        if (hotZoneNodes.size() == 0 || feature == null) {
            return;
        }

        hotZones.clear();
        visibleHotZones.clear();

        for (int i = 0; i < hotZoneNodes.size(); i++) {
            HotZoneItem node = hotZoneNodes.get(i);
            HotZoneLocation location = node.location;

            CellNode cellNode = node.node;
            if (cellNode == null) {
                // Stops at the first item without a node, but zones gathered before it are still
                // reported.
                break;
            }

            AgentInterface agent = cellNode.row.section.cell.agent;
            String hostName = agent.getHostName();
            AgentHotZone hotZone = new AgentHotZone(hostName, location);

            // Host names match by prefix; a zone is added once if any filter entry matches.
            for (String host:hostFilter){
                // Matches by prefix, so the filter entry "p@a" also accepts a host named "p@ab".
                if (agent.getHostName().startsWith(host)){
                    visibleHotZones.add(hotZone);
                    break;
                }
            }

            hotZones.add(hotZone);
        }

        // An empty filter means no agent was named, so every zone is reported.
        if (hostFilter.size() > 0) {
            feature.onHotZoneLocationChanged(visibleHotZones, scrollDirection);
        } else {
            feature.onHotZoneLocationChanged(hotZones, scrollDirection);
        }
    }
}
