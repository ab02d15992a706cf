package com.dianping.nvnetwork;

import com.dianping.nvnetwork.fork.RxForkHttpService;
import com.dianping.nvnetwork.tunnel.Tunnel;
import com.dianping.nvnetwork.tunnel.TunnelConnection;
import com.dianping.sharkpush.SharkPushService;

import dianping.com.nvlinker.NVLinker;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The test host runs all tests in one process and, between two tests, drops what the background
 * loopers still had queued. The app's one tunnel (kept by RxForkHttpService) posts the end of each
 * connect attempt to its looper; when a test ends in between, that end is dropped, the tunnel stays
 * "connecting" for good, and every later request waits on it for a time-out that the test clock may
 * never reach. Before each test the tunnel is left as a new start of the app finds it: not
 * connecting when it has no connection and no connect runs, and with no connection when its
 * socket has closed (the dropped message that tells of the close would have cleared it); and the
 * app is in the foreground, as a new process is until its first screen pauses (a test that closed
 * its screens had left it "in the background", and the idle-shark tunnels then refuse to start).
 * The push service that rides on the tunnel is left out of a login that no answer ended: its
 * login time-out waits on the daemon looper, which the host drops, so it stayed "logging in" and
 * logged in no more when the next test's tunnel came up.
 * Loaded by the host through META-INF/services.
 */
public class TunnelResetPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(NVGlobal.class, "background", false);
        ReflectionHelpers.setStaticField(NVLinker.class, "background", false);
        SharkPushService push = ReflectionHelpers.getStaticField(SharkPushService.class, "instance");
        if (push != null) {
            ReflectionHelpers.<AtomicInteger>getField(push, "tunnelStatus").compareAndSet(1, 0);
        }
        RxForkHttpService fork = ReflectionHelpers.getStaticField(RxForkHttpService.class, "instance");
        Object tunnels = fork == null ? null : ReflectionHelpers.getField(fork, "tunnelService");
        Tunnel tunnel = tunnels == null ? null : ReflectionHelpers.getField(tunnels, "tunnel");
        if (tunnel == null) {
            return;
        }
        TunnelConnection c = ReflectionHelpers.getField(tunnel, "connection");
        if (c != null && (c.getSocket() == null || c.getSocket().isClosed())) {
            ReflectionHelpers.setField(Tunnel.class, tunnel, "connection", null);
            c = null;
        }
        if (c == null && ReflectionHelpers.<Boolean>getField(tunnel, "connecting") && !connectRunning()) {
            ReflectionHelpers.setField(Tunnel.class, tunnel, "connecting", false);
        }
    }

    private static boolean connectRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("tunnel_connect".equals(t.getName())) {
                return true;
            }
        }
        return false;
    }
}
