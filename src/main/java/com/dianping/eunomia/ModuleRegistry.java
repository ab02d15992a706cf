/*
 * Process-wide map from module name to ModuleTarget. ModuleHelper.parseNames fills it, and lookup
 * reads it.
 */
package com.dianping.eunomia;

import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Map;

public class ModuleRegistry {
    /**
     * Registering an existing key replaces its target; lookup returns null for a name never
     * registered.
     */
    private Map<String, ModuleTarget> entries = new HashMap<>();

    static {
        PaladinResources.register("29dfc38e36851f62ad55abb999d30d7e");
    }

    /**
     * The holder class creates the instance when getInstance first touches it.
     */
    private static class SingletonHolder {
        private static ModuleRegistry INSTANCE = new ModuleRegistry();
    }

    private ModuleRegistry() {

    }

    public static ModuleRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void register(String key, ModuleTarget target) {
        entries.put(key, target);
    }

    public ModuleTarget lookup(String key) {
        return entries.get(key);
    }
}
