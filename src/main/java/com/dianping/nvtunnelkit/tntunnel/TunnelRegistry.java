/*
 * Keeps weak references to tunnels and passes start, close and network-state changes to each one
 * still alive, all under the registry's lock.
 */
package com.dianping.nvtunnelkit.tntunnel;

import com.dianping.nvtunnelkit.component.StateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 通道注册区域
 */
public class TunnelRegistry {

    /**
     * Weak references let registered tunnels be collected; cleared entries stay in the list and
     * are skipped while iterating.
     */
    private List<WeakReference<BaseTunnel>> tunnels;

    static {
        com.meituan.android.paladin.b.a("cd1e5da75ba0d6d76355eabbc93b6f01");
    }

    private TunnelRegistry() {
        tunnels = new ArrayList<>();
    }

    /**
     * Each call builds a separate, empty registry; there is no shared instance.
     */
    public static TunnelRegistry create() {
        return new TunnelRegistry();
    }

    public void register(BaseTunnel tunnel) {
        synchronized (this) {
            tunnels.add(new WeakReference<>(tunnel));
        }
    }


    /**
     * Starts every registered tunnel, or closes them.
     */
    public void setEnabled(boolean enabled) {
        synchronized (this) {
            for (WeakReference<BaseTunnel> weakReference : tunnels) {
                BaseTunnel tunnel = weakReference.get();
                if (tunnel == null) {
                    continue;
                }
                if (enabled) {
                    tunnel.startTunnel();
                } else {
                    tunnel.closeTunnel();
                }
            }
        }
    }

    /**
     * Passes the flag to each tunnel's network listener; with the default listener, true starts
     * the tunnel and false closes it. Tunnels with a null listener are skipped.
     */
    public void notifyNetworkChange(boolean isWifi) {
        synchronized (this) {
            for (WeakReference<BaseTunnel> weakReference : tunnels) {
                BaseTunnel tunnel = weakReference.get();
                if (tunnel == null) {
                    continue;
                }
                StateListener listener = tunnel.getNetworkListener();
                if (listener != null) {
                    listener.onStateChanged(isWifi);
                }
            }
        }

    }
}
