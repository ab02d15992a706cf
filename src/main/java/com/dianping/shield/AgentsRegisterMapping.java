package com.dianping.shield;

import com.dianping.shield.framework.ShieldConfigInfo;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The app's table of agents by key. The businesses' tables (ShieldMappingInterface services) are
 * loaded on the first look-up, and register their agents as they load.
 */
public class AgentsRegisterMapping {

    private static final AgentsRegisterMapping INSTANCE = new AgentsRegisterMapping();

    private final HashMap<AgentRegisterKey, ShieldConfigInfo> agentMap = new HashMap<AgentRegisterKey, ShieldConfigInfo>();
    /** Agents for a family of keys: every key starting with the prefix (an imported module's keys, which carry its name and version). */
    private final LinkedHashMap<String, Class> prefixMap = new LinkedHashMap<String, Class>();
    private boolean mappingsLoaded;

    public static AgentsRegisterMapping getInstance() {
        return INSTANCE;
    }

    public synchronized void registerAgent(String key, Class agentClass) {
        agentMap.put(new AgentRegisterKey(key), new ShieldConfigInfo(key, agentClass));
    }

    public synchronized void registerAgentPrefix(String prefix, Class agentClass) {
        prefixMap.put(prefix, agentClass);
    }

    /**
     * The agent registered under the key, else the one registered for a prefix of it, or null when no
     * table has it.
     */
    public ShieldConfigInfo getAgent(String key) {
        loadMappings();
        synchronized (this) {
            ShieldConfigInfo info = key == null ? null : agentMap.get(new AgentRegisterKey(key));
            if (info == null && key != null) {
                for (java.util.Map.Entry<String, Class> entry : prefixMap.entrySet()) {
                    if (key.startsWith(entry.getKey())) {
                        return new ShieldConfigInfo(key, entry.getValue());
                    }
                }
            }
            return info;
        }
    }

    public HashMap<AgentRegisterKey, ShieldConfigInfo> getGlobalAgentMap() {
        loadMappings();
        synchronized (this) {
            return new HashMap<AgentRegisterKey, ShieldConfigInfo>(agentMap);
        }
    }

    /**
     * Loads the businesses' tables once the service loader has been set up (an app start-up task);
     * before that, only agents registered directly are known.
     */
    private void loadMappings() {
        synchronized (this) {
            if (mappingsLoaded || !ServiceLoader.isInitialized()) {
                return;
            }
            mappingsLoaded = true;
        }
        ServiceLoader.loadServices(ShieldMappingInterface.class, null);
    }
}
