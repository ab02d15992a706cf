package com.meituan.android.yoda.plugins;

/**
 * Runs a {@link BaseNetEnvHook} for a while: between startHook and stopHook its environment is the
 * one {@link PluginManager} uses.
 */
public final class YodaPlugins {

    private static final YodaPlugins INSTANCE = new YodaPlugins();

    private BaseNetEnvHook netEnvHook;

    public static YodaPlugins getInstance() {
        return INSTANCE;
    }

    public synchronized void registerNetEnvHook(BaseNetEnvHook hook) {
        this.netEnvHook = hook;
    }

    public synchronized void startHook() {
        PluginManager.getInstance().setNetEnvHook(netEnvHook);
    }

    public synchronized void stopHook() {
        PluginManager.getInstance().setNetEnvHook(null);
        netEnvHook = null;
    }
}
