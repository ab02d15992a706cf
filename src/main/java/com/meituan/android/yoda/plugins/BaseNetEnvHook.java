package com.meituan.android.yoda.plugins;

/**
 * A plugin that, while its hook runs ({@link YodaPlugins#startHook()}), decides the server
 * environment over every registered plugin.
 */
public abstract class BaseNetEnvHook extends YodaPlugin {

    @Override
    public abstract int getNetEnv();
}
