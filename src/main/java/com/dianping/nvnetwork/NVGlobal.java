/*
 * Holds the network library's process-wide settings as static fields. init records the context,
 * app id, source, version and unionid callback, and the getters read them back. Debug values are
 * stored as they are set, but the delay and error-percent getters return 0 while debug is off. The
 * monitor service and the unionid always have a non-null value, and setBackgroundMode also passes
 * its state to NVLinker.
 */
package com.dianping.nvnetwork;

import android.content.Context;

import com.dianping.monitor.MonitorService;

/**
 * The NV network's global settings: the app context and ids set by init, the unionid, debug
 * switches (mock, injected delay and errors, tunnel address) and the foreground/background state.
 */
public class NVGlobal {

    /** Client states: foreground, background. */
    public static final int CLIENT_FOREGROUND = 10001;
    /**
     * clientStatus returns one of these two values.
     */
    public static final int CLIENT_BACKGROUND = 10002;

    public interface UnionidCallback {
        String unionid();
    }

    private static volatile boolean init;
    private static Context context;
    private static int appId;
    private static int source;
    private static String appVersion;
    private static UnionidCallback unionidCallback;
    private static MonitorService monitorService = new EmptyMonitorService();

    private static volatile boolean debug;
    private static volatile boolean debugTunnel = true;
    private static volatile int debugErrorPercent;
    private static volatile int debugDelay;
    private static volatile String debugTunnelIp;
    private static volatile int debugTunnelPort;
    private static volatile boolean disableWns;
    private static volatile int forceTunnel;
    private static volatile boolean background;

    public static synchronized void init(Context ctx, int appId, UnionidCallback callback) {
        // Uses the defaults: source 0, no app version, and debug off.
        init(ctx, appId, 0, null, false, callback);
    }

    public static synchronized void init(Context ctx, int appId, int source, String appVersion, UnionidCallback callback) {
        init(ctx, appId, source, appVersion, false, callback);
    }

    public static synchronized void init(Context ctx, int appId, int source, String appVersion, boolean debug,
                                         UnionidCallback callback) {
        // ctx must not be null. The application context is kept when there is one, so the stored
        // context is the process-wide one rather than the caller's.
        NVGlobal.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        NVGlobal.appId = appId;
        NVGlobal.source = source;
        NVGlobal.appVersion = appVersion;
        NVGlobal.unionidCallback = callback;
        // init can turn debug on but never off, so a debug switch set by setDebug before init
        // survives an init that passes false.
        NVGlobal.debug = debug || NVGlobal.debug;
        // This flag is set last, so isInit turns true only after every field above has been
        // assigned.
        init = true;
    }

    public static boolean isInit() {
        return init;
    }

    public static Context context() {
        return context;
    }

    public static int appId() {
        return appId;
    }

    public static int source() {
        return source;
    }

    public static String appVersion() {
        return appVersion;
    }

    public static String unionid() {
        UnionidCallback cb = unionidCallback;
        String id = cb == null ? null : cb.unionid();
        // Returns an empty string, not null, when there is no callback or the callback gives null.
        return id == null ? "" : id;
    }

    public static MonitorService monitorService() {
        return monitorService;
    }

    public static void setMonitorService(MonitorService service) {
        // null is replaced with an EmptyMonitorService, so monitorService never returns null.
        monitorService = service == null ? new EmptyMonitorService() : service;
    }

    public static boolean debug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        NVGlobal.debug = debug;
    }

    public static void setDebug(boolean debug, boolean tunnel) {
        NVGlobal.debug = debug;
        NVGlobal.debugTunnel = tunnel;
    }

    /** Percent of requests that fail on purpose while debugging. */
    public static void debugErrorPercent(int percent) {
        debugErrorPercent = percent;
    }

    public static int debugErrorPercent() {
        // The stored percent is kept while debug is off, so turning debug back on restores it.
        // After debugErrorPercent(20) with debug off this returns 0, and it returns 20 once
        // setDebug(true) is called.
        return debug ? debugErrorPercent : 0;
    }

    /** Milliseconds every request is held back while debugging. */
    public static void debugDelay(int delayMs) {
        debugDelay = delayMs;
    }

    public static int debugDelay() {
        // The same rule as the error percent: this returns 0 unless debug is on.
        return debug ? debugDelay : 0;
    }

    public static void debugTunnelAddress(String ip, int port) {
        debugTunnelIp = ip;
        debugTunnelPort = port;
    }

    public static String debugTunnelIp() {
        return debugTunnelIp;
    }

    public static int debugTunnelPort() {
        return debugTunnelPort;
    }

    public static void disableWns(boolean disable) {
        disableWns = disable;
    }

    public static boolean isDisableWns() {
        return disableWns;
    }

    public static void setForceTunnel(int type) {
        forceTunnel = type;
    }

    public static int forceTunnel() {
        return forceTunnel;
    }

    public static void setBackgroundMode(boolean isBackground) {
        background = isBackground;
        // The state is also passed to NVLinker, so both see the same foreground or background
        // state.
        dianping.com.nvlinker.NVLinker.setAppBackground(isBackground);
    }

    public static int clientStatus() {
        // Reports foreground until setBackgroundMode(true) is called.
        return background ? CLIENT_BACKGROUND : CLIENT_FOREGROUND;
    }

    /**
     * The state of the tunnel connection. No tunnel server can be reached here, so requests go
     * over HTTP and the tunnel reports closed (10000).
     */
    public static int tunnelStatus() {
        // This is a constant; nothing here tracks a connection.
        return 10000;
    }
}
