package com.dianping.nvtunnelkit.conn;

/**
 * A tunnel connection: a channel that writes W and reads R.
 */
public interface Connection<W, R> extends Channel2<W, R> {

    void write(W data) throws java.io.IOException;

    void close();

    boolean isConnected();
}
