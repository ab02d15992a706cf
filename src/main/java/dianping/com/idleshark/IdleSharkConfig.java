package dianping.com.idleshark;

import com.dianping.monitor.MonitorService;
import com.dianping.nvtunnelkit.secure.SecureRequestInfo;
import com.dianping.nvtunnelkit.tntunnel.TunnelRegistry;

import dianping.com.idleshark.net.tunnel.NioTunnelBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Idle-shark's settings, one set for the process.
 */
public class IdleSharkConfig {

    private static volatile MonitorService monitorService;
    private static volatile boolean tunnelKitUploadCatOn;
    private static volatile long backgroundCloseDelay;
    private static volatile boolean debug;
    /** Bodies above this many bytes are reported as big requests / responses. */
    private static volatile int bigRequestThreshold = 5 * 1024;
    private static volatile List<String> whiteList = new ArrayList<>();
    private static volatile boolean backgroundEnabled;
    /** Milliseconds a tunnel request may take before it is answered with -151. */
    private static volatile long sessionTimeout = 25000;
    private static volatile String userToken;
    private static final TunnelRegistry tunnelManager = TunnelRegistry.create();
    /** The idle-shark tunnel: it races the addresses whenever they change. */
    private static final NioTunnelBuilder tunnelConfig = new NioTunnelBuilder()
            .setTunnelName("idleshark")
            .setSecureConfig(new SecureRequestInfo())
            .setRaceEnabled(true);

    public static MonitorService getMonitorService() {
        return monitorService;
    }

    public static boolean isMonitorEnabled() {
        return monitorService != null;
    }

    /** Whether the tunnel kit's own reports go to the monitor too. */
    public static boolean getMonitorConfig() {
        return tunnelKitUploadCatOn;
    }

    /** Milliseconds the tunnel stays open in the background; 0 closes it at once. */
    public static long getBackgroundCloseDelay() {
        return backgroundCloseDelay;
    }

    public static NioTunnelBuilder getTunnelConfig() {
        return tunnelConfig;
    }

    public static TunnelRegistry getTunnelManager() {
        return tunnelManager;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static int getBigRequestThreshold() {
        return bigRequestThreshold;
    }

    /** URL prefixes (host + path) sent one way; "*" matches all. */
    public static List<String> getWhiteList() {
        return whiteList;
    }

    public static boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    public static long getSessionTimeout() {
        return sessionTimeout;
    }

    public static String getUserToken() {
        return userToken;
    }
}
