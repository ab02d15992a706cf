package com.meituan.android.yoda.plugins;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plugins the host app registered, and what follows from them: the environment and so the
 * server the verification talks to, the fingerprint and the app's value. Where several plugins say
 * a thing, the last registered wins; a running net-env hook wins over all.
 */
public final class PluginManager {

    static final String HOST_ONLINE = "https://verify.example/";
    static final String HOST_STAGING = "https://verify.st.example/";
    static final String HOST_DEV = "http://verify.dev.example/";
    /** The path results are reported to when the server named no notify url. */
    static final String NOTIFY_PATH = "v2/ext_api/notify";

    private static final PluginManager INSTANCE = new PluginManager();

    private final List<YodaPlugin> plugins = new CopyOnWriteArrayList<>();
    private volatile BaseNetEnvHook netEnvHook;
    private volatile String notifyUrl;

    private final YodaPlugin envConfig = new YodaPlugin() {
        @Override
        public int getNetEnv() {
            BaseNetEnvHook hook = netEnvHook;
            if (hook != null && hook.getNetEnv() != ENV_UNSET) {
                return hook.getNetEnv();
            }
            for (int i = plugins.size() - 1; i >= 0; i--) {
                int env = plugins.get(i).getNetEnv();
                if (env != ENV_UNSET) {
                    return env;
                }
            }
            return ENV_ONLINE;
        }

        @Override
        public String requestfingerPrint() {
            for (int i = plugins.size() - 1; i >= 0; i--) {
                String value = plugins.get(i).requestfingerPrint();
                if (value != null) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public String getValue() {
            for (int i = plugins.size() - 1; i >= 0; i--) {
                String value = plugins.get(i).getValue();
                if (value != null) {
                    return value;
                }
            }
            return null;
        }
    };

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public void register(YodaPlugin plugin) {
        if (plugin != null) {
            plugins.add(plugin);
        }
    }

    void setNetEnvHook(BaseNetEnvHook hook) {
        this.netEnvHook = hook;
    }

    /** What all plugins say together: the environment, fingerprint and value in force. */
    public YodaPlugin getEnvConfig() {
        return envConfig;
    }

    /** The verification server of the environment in force, ending with a slash. */
    public String getHost() {
        switch (envConfig.getNetEnv()) {
            case YodaPlugin.ENV_STAGING:
                return HOST_STAGING;
            case YodaPlugin.ENV_DEV:
                return HOST_DEV;
            default:
                return HOST_ONLINE;
        }
    }

    /** The base of the server's web pages; the same server as {@link #getHost()}. */
    public String getBaseUrl() {
        return getHost();
    }

    /** Where a result is reported when the server named no notify url (index 0: the server's own). */
    public String getDefaultUrl(int index) {
        return getHost() + NOTIFY_PATH;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    /** The url the server named for reporting results; empty clears it. */
    public void setNotifyUrl(String url) {
        this.notifyUrl = TextUtils.isEmpty(url) ? null : url;
    }
}
