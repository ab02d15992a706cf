package com.meituan.metrics.config;

/**
 * Holds the remote configs. Which of them a record answers to is its config type: 1 for v1, 2 for
 * v2, 3 for both, -1 for none.
 */
public class ConfigManager {

    private static volatile ConfigManager instance;

    private volatile MetricsRemoteConfig remoteConfig;
    private volatile MetricsRemoteConfigV2 remoteConfigV2;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public MetricsRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public MetricsRemoteConfigV2 getRemoteConfigV2() {
        return remoteConfigV2;
    }

    /**
     * The speed meter reports under the v1 config, so it runs only while there is one.
     */
    public boolean isSpeedMeterEnabled() {
        return remoteConfig != null;
    }

    public int getPageConfig() {
        return configType();
    }

    public int getPageConfig(String pageName) {
        return configType();
    }

    public int getScrollConfig(String pageName) {
        return configType();
    }

    public int getCustomConfig(String key) {
        return configType();
    }

    public int getRegisteredConfig(String key) {
        return configType();
    }

    private int configType() {
        int type = (remoteConfig != null ? 1 : 0) | (remoteConfigV2 != null ? 2 : 0);
        return type == 0 ? -1 : type;
    }
}
