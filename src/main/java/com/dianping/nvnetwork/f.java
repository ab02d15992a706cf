package com.dianping.nvnetwork;

/**
 * Start-up switches of the network library (the name its callers use), set before NVGlobal.init:
 * b whether the network reports its own status, c whether the debug panel's saved tunnel
 * configuration is in force.
 */
public class f {

    private static volatile boolean statusReport;
    private static volatile boolean tunnelConfig;

    public static void b(boolean enabled) {
        statusReport = enabled;
    }

    public static void c(boolean enabled) {
        tunnelConfig = enabled;
    }
}
