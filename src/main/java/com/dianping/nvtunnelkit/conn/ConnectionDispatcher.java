/*
 * Holds one connection manager, built through create() since the constructor is private, and
 * start() forwards straight to that manager's start with no state of its own.
 */
package com.dianping.nvtunnelkit.conn;

/**
 * Starts a tunnel's connections through its connection manager.
 */
public class ConnectionDispatcher<T extends Channel2> {

    private final ConnectionManager<T> connectionManager;

    private ConnectionDispatcher(ConnectionManager<T> connectionManager) {
        this.connectionManager = connectionManager;
    }

    public static <T extends Channel2> ConnectionDispatcher<T> create(ConnectionManager<T> connectionManager) {
        return new ConnectionDispatcher<>(connectionManager);
    }

    public void start() {
        connectionManager.start();
    }
}
