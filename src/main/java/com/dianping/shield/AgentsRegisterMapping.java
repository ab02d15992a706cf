package com.dianping.shield;

import com.dianping.shield.framework.ShieldConfigInfo;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.HashMap;

/**
 * The app's table of agents by key. The businesses' tables (ShieldMappingInterface services) are
 * loaded on the first look-up, and register their agents as they load.
 */
public class AgentsRegisterMapping {

    private static final AgentsRegisterMapping INSTANCE = new AgentsRegisterMapping();

    private final HashMap<AgentRegisterKey, ShieldConfigInfo> agentMap = new HashMap<AgentRegisterKey, ShieldConfigInfo>();
    private boolean mappingsLoaded;

    public static AgentsRegisterMapping getInstance() {
        return INSTANCE;
    }

    public synchronized void registerAgent(String key, Class agentClass) {
        agentMap.put(new AgentRegisterKey(key), new ShieldConfigInfo(key, agentClass));
    }

    /**
     * The agent registered under the key, or null when no table has it.
     */
    public ShieldConfigInfo getAgent(String key) {
        loadMappings();
        synchronized (this) {
            return key == null ? null : agentMap.get(new AgentRegisterKey(key));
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
