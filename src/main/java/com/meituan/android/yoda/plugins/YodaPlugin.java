package com.meituan.android.yoda.plugins;

/**
 * What the host app tells the verification: the server environment (1 online, 2 staging, 3 dev,
 * 0 not said), the device fingerprint and the app's own value sent with each request. A plugin
 * overrides only what it knows; the others answer "not said".
 */
public abstract class YodaPlugin {

    public static final int ENV_UNSET = 0;
    public static final int ENV_ONLINE = 1;
    public static final int ENV_STAGING = 2;
    public static final int ENV_DEV = 3;

    public int getNetEnv() {
        return ENV_UNSET;
    }

    public String requestfingerPrint() {
        return null;
    }

    public String getValue() {
        return null;
    }
}
