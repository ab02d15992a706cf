package com.dianping.nvnetwork;

/**
 * Which push channel the app takes: the Shark tunnel's push, or its own long push connection
 * when the tunnel's push is closed (NVGlobalConfig).
 */
public class NetworkSettings {

    private static final NetworkSettings INSTANCE = new NetworkSettings();

    public static NetworkSettings getInstance() {
        return INSTANCE;
    }

    public boolean isTunnelPushEnabled() {
        return !NVGlobalConfig.instance().isCloseSharkPushTunnel();
    }
}
