package com.sankuai.xm.im;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The IM modules (kinds of chat) the app turns on, each with its settings. Until the app hands in
 * a configuration every module is on; after that only the modules it names.
 */
public class ModuleConfig {

    public enum Module {
        PEER_CHAT, GROUP_CHAT, PUB_CHAT, KF_CUSTOM, KF_BUSINESS, DATA
    }

    public static class ModuleSettings {
        private final int value;

        public ModuleSettings(int value) {
            this.value = value;
        }
    }

    private static volatile Map<Module, ModuleSettings> modules;

    static void setModules(Map<Module, ModuleSettings> settings) {
        modules = settings == null ? null : Collections.unmodifiableMap(new HashMap<>(settings));
    }

    public static boolean isEnabled(Module module) {
        Map<Module, ModuleSettings> current = modules;
        return current == null || current.containsKey(module);
    }
}
