/*
 * Contract for a size-limited pool of channels that can be started, filled or replaced, enabled or
 * disabled, queried by channel or address, and shut down.
 */
package com.dianping.nvtunnelkit.conn;

import java.net.SocketAddress;
import java.util.List;

public interface ConnectionManager<T extends Channel2> {

    void start();

    void setMaxSize(int maxSize);

    void addConnection(T connection);

    void replaceConnections(List<T> connections);

    void setEnabled(boolean enable);

    List<T> getConnections();

    List<SocketAddress> getAddresses();

    void shutdown();

}
