/*
 * Pairs an agent key with a class name, ordered by key descending.
 */
package com.dianping.agentsdk.debugtools;

public class AgentItem implements Comparable {

    public String agentKey;
    public String className;

    @Override
    public int compareTo(Object arg0) {
        return compareKey((AgentItem) arg0);
    }

    public int compareKey(AgentItem another) {
        // The arguments are reversed: for keys "a" and "b", "b".compareTo("a") > 0, so "a" sorts
        // after "b".
        return another.agentKey.compareTo(agentKey);
    }

}
