package com.dianping.nvtunnelkit.conn;

import java.net.SocketAddress;

public interface ConnectionExecutor<T extends Connection> {
    /**
     * Removes the task's pending runs (NioTunnel); callers use it to cancel a delayed task.
     */
    void post(Runnable runnable);

    /**
     * Runs the task after delayMillis milliseconds.
     */
    void postDelayed(Runnable runnable, long delayMillis);

    T createConnection(SocketAddress remotePeer);
}
