/*
 * Declares operations to start and stop racing over candidate socket addresses, isolate a
 * connection, and report the addresses raced.
 */
package com.dianping.nvtunnelkit.ext;

import com.dianping.nvtunnelkit.conn.NvBaseConnection;

import java.net.SocketAddress;
import java.util.List;

public interface INvSmartRouting<T extends NvBaseConnection> {

    void startRacing(List<SocketAddress> racetrack);

    void stopRacing();

    void isolateConnection(NvBaseConnection connection);

    List<SocketAddress> getHorseRacingAddress();
}
