/*
 * Passes a foreground or background switch to every registered tunnel by calling the ILifeCycle
 * that each one returns from getLifeCycle. By default that closes the tunnel in background and
 * restarts it in foreground.
 */
package com.dianping.nvtunnelkit.tntunnel;

import com.dianping.nvtunnelkit.component.ILifeCycle;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * listen background and foreground switch, and callback for tunnel close connection
 */
public class TNTunnelBackgroundHelper {

    static {
        b.a("cd1e5da75ba0d6d76355eabbc93b6f01");
    }

    /**
     * Weak references let registered tunnels be garbage collected. Cleared entries are skipped but
     * stay in the list.
     */
    private List<WeakReference<TNTunnel>> mTunnelList = new ArrayList<>();

    private TNTunnelBackgroundHelper() {

    }

    public static TNTunnelBackgroundHelper newInstance() {

        // Each call returns a separate helper, so tunnels must be added to the same instance that
        // receives the state updates.
        return new TNTunnelBackgroundHelper();
    }

    /**
     * add the tunnel to listener
     *
     * @param tunnel tunnel
     */
    public void addTNTunnel(TNTunnel tunnel) {
        synchronized (this) {
            mTunnelList.add(new WeakReference<TNTunnel>(tunnel));
        }
    }

    public void updateBackgroundState(boolean isBackground) {
        // Uses the same lock as addTNTunnel, so the list does not change during iteration. The
        // lifecycle calls run while the lock is held.
        synchronized (this) {
            for (WeakReference<TNTunnel> reference : mTunnelList) {
                TNTunnel tunnel = (TNTunnel) reference.get();
                if (tunnel == null)
                    continue;
                ILifeCycle lifeCycle = tunnel.getLifeCycle();
                if (lifeCycle != null) {
                    lifeCycle.onBackgroundState(isBackground);
                }
            }
        }
    }

}
