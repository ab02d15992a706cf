/*
 * Lifecycle contract for a channel to a remote peer: open it, wait up to a timeout until ready,
 * reset it and release it, with access to its config and address.
 */
package com.dianping.nvtunnelkit.conn;

import java.io.IOException;
import java.net.SocketAddress;

public interface Channel2<W, R> {

    void open() throws IOException;

    boolean awaitReady(long timeout) throws IOException;

    void reset();

    ConnectionConfig getConfig();

    SocketAddress getRemoteAddress();

    void release();

}
