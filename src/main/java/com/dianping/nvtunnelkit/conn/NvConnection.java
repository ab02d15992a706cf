/*
 * Defines one connection that writes W and reads R. It covers connecting with an expiry time, hard
 * or soft close, state queries, writes that can throw IOException, and ping checks and handling.
 */
package com.dianping.nvtunnelkit.conn;

import java.io.IOException;
import java.net.SocketAddress;

public interface NvConnection<W, R> {

    void connect(long expireTime);

    void close();

    void softClose();

    boolean isConnected();

    boolean isClosed();

    void write(W data) throws IOException;

    void onDataRead();

    void ping() throws IOException;

    boolean checkNeedPing(long extpiredPing) throws IOException;

    void processPing();

    SocketAddress getAddress();

    ConnectionConfig getConnectionConfig();
}
