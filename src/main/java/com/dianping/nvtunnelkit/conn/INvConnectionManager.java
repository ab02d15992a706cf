/*
 * Defines how a group of NvConnections is managed: preparing and closing them, listing the
 * connections and their addresses, soft-closing one, and setting a count limit or multi-connection
 * mode.
 */
package com.dianping.nvtunnelkit.conn;

import java.net.SocketAddress;
import java.util.List;

public interface INvConnectionManager<T extends NvConnection> {

    void closeConnections();

    void prepareConnections();

    boolean isNeedConnection();

    List<T> getNvConnections();

    List<SocketAddress> getAddressList();

    void sortAndGetConnections(List<T> list);

    void softCloseConnection(T t);

    void setMaxConnectionCount(int i);

    void setMultiConnection(boolean z);
}
