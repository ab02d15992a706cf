/*
 * Gives older callers the network settings under older names. The init, context, monitor, debug
 * and forced-tunnel calls pass through to NVGlobal, so both classes read one shared state. Tunnel
 * mode, proxy, test server, beta, enabled, and the config-changed and sub-process flags are kept
 * only here, as static fields.
 */
package com.dianping.nvnetwork;

import android.content.Context;

import com.dianping.monitor.MonitorService;

/**
 * The NV network's settings under the name its older callers use: the shared state lives in
 * NVGlobal (context, ids, debug, forced tunnel, monitor); the rest (tunnel mode, proxy, test
 * server, on/off) is kept here.
 */
public class NetworkConfig {

    /**
     * A UnionIdProvider is an NVGlobal.UnionidCallback, so it can be passed straight to
     * NVGlobal.init.
     */
    public interface UnionIdProvider extends NVGlobal.UnionidCallback {
    }

    /**
     * The network counts as enabled until setEnabled(false) is called.
     */
    private static volatile boolean enabled = true;
    /**
     * The default is -1, which lets the network choose.
     */
    private static volatile int tunnelMode = -1;
    private static volatile String proxyHost;
    private static volatile int proxyPort;
    private static volatile String testServerIp;
    private static volatile int testServerPort;
    private static volatile boolean betaEnv;
    private static volatile boolean configChanged;
    private static volatile boolean subProcess;

    public static void init(Context context, int appId, int source, String appVersion, boolean debug,
                            UnionIdProvider provider) {
        // This goes through NVGlobal.init, so that method's rules hold: a null context throws, and
        // debug, once on, stays on.
        NVGlobal.init(context, appId, source, appVersion, debug, provider);
    }

    public static boolean isInitialized() {
        return NVGlobal.isInit();
    }

    public static Context getContext() {
        return NVGlobal.context();
    }

    public static MonitorService getMonitorService() {
        return NVGlobal.monitorService();
    }

    /**
     * Same as getMonitorService, so it never returns null.
     */
    public static MonitorService monitor() {
        return NVGlobal.monitorService();
    }

    public static boolean isDebug() {
        return NVGlobal.debug();
    }

    public static boolean isDebugEnabled() {
        return NVGlobal.debug();
    }

    /**
     * Sets both NVGlobal's debug flag and its tunnel flag.
     */
    public static void setDebugMode(boolean debug, boolean tunnel) {
        NVGlobal.setDebug(debug, tunnel);
    }

    public static void setForceTunnel(int type) {
        NVGlobal.setForceTunnel(type);
    }

    public static int getForceTunnel() {
        return NVGlobal.forceTunnel();
    }

    /** The tunnel state, as NVGlobal.tunnelStatus. */
    public static int getMode() {
        return NVGlobal.tunnelStatus();
    }

    /** The push connection's state when there is no push connection: closed, as the tunnel. */
    public static int getPushStatus() {
        // Returns the same value as getMode.
        return NVGlobal.tunnelStatus();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        NetworkConfig.enabled = enabled;
    }

    /** -1 lets the network choose; 2 and 3 force one protocol. */
    public static void setTunnelMode(int mode) {
        tunnelMode = mode;
    }

    public static int getTunnelMode() {
        return tunnelMode;
    }

    public static void setProxy(String host, int port) {
        proxyHost = host;
        // The proxy is only stored here; NVGlobal is not told about it.
        proxyPort = port;
    }

    public static String getProxyHost() {
        return proxyHost;
    }

    public static int getProxyPort() {
        return proxyPort;
    }

    public static void setTestServer(String ip, int port) {
        testServerIp = ip;
        testServerPort = port;
        // The address is also set as NVGlobal's debug tunnel address, so readers of either class
        // see the same test server.
        NVGlobal.debugTunnelAddress(ip, port);
    }

    public static void setBetaEnv(boolean beta) {
        betaEnv = beta;
    }

    public static boolean isBetaEnv() {
        return betaEnv;
    }

    public static void setConfigChanged(boolean changed) {
        configChanged = changed;
    }

    public static boolean isConfigChanged() {
        return configChanged;
    }

    public static void setSubProcess(boolean sub) {
        subProcess = sub;
    }

    public static boolean isSubProcess() {
        return subProcess;
    }
}
