package com.dianping.shield.framework;

/**
 * How to make one agent of a page: its class, or the path of a dynamic module; with the key it is
 * configured under.
 */
public class ShieldConfigInfo {
    public String key;
    public Class agentClass;
    public String agentPath;

    public ShieldConfigInfo(String key, Class agentClass) {
        this.key = key;
        this.agentClass = agentClass;
    }
}
