package com.dianping.shield.node.adapter.hotzone;

/**
 * An agent (by its host name) found at a hot zone, with where it lies against the zone.
 */
public class AgentHotZone {
    public String hostName;
    public HotZoneLocation location;

    public AgentHotZone(String hostName, HotZoneLocation location) {
        this.hostName = hostName;
        this.location = location;
    }
}
