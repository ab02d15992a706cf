package com.dianping.nvtunnelkit.conn;

import java.net.SocketAddress;

public interface ConnectionExecutor<T extends Connection> {
    void post(Runnable runnable);

    /**
     * Runs the task after delayMillis milliseconds; post runs it without a delay.
     */
    void postDelayed(Runnable runnable, long delayMillis);

    T createConnection(SocketAddress remotePeer);
}
