/*
 * Tunnel contract: start it, create typed connections to addresses, schedule or cancel delayed
 * tasks, then close it.
 */
package com.dianping.nvtunnelkit.conn;

import java.net.SocketAddress;

public interface NvTunnel<T extends NvBaseConnection> {

    T createConnection(final SocketAddress socketAddress);

    void startTunnel();

    void scheduleRun(final Runnable task, long timeout);

    void unscheduleRun(final Runnable task);

    boolean isClosed();

    void close();

}
