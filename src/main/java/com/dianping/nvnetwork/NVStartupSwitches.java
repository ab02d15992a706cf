package com.dianping.nvnetwork;

/**
 * Start-up switches of the network library, set before NVGlobal.init:
 * setStatusReport whether the network reports its own status, setTunnelConfig whether the debug
 * panel's saved tunnel configuration is in force.
 */
public class NVStartupSwitches {

    private static volatile boolean statusReport;
    private static volatile boolean tunnelConfig;

    public static void setStatusReport(boolean enabled) {
        statusReport = enabled;
    }

    public static void setTunnelConfig(boolean enabled) {
        tunnelConfig = enabled;
    }
}
