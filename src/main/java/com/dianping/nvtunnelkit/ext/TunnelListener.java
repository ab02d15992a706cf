/*
 * Callback contract for tunnel state: a reset, a newly connected connection, and a list of socket
 * addresses.
 */
package com.dianping.nvtunnelkit.ext;

import com.dianping.nvtunnelkit.conn.Connection;

import java.net.SocketAddress;
import java.util.List;

public interface TunnelListener<T extends Connection> {
    void notifyReset();
    void notifyConnected(Connection conn);
    void notifyAddresses(List<SocketAddress> addresses);
}
