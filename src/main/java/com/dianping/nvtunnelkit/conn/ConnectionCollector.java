/*
 * Keeps a list of channels that are currently connected by listening to connection events. A
 * success adds the channel once and wakes any thread waiting on the list. A close or a failure
 * removes it. Subclasses supply the rest of the listener behaviour and may override the log tag.
 */
package com.dianping.nvtunnelkit.conn;

import com.dianping.nvtunnelkit.logger.TunnelLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集Connection
 */
public abstract class ConnectionCollector<T extends Channel2> implements ConnectionListener<T> {

    private final List<T> connections = new ArrayList<>();

    public ConnectionCollector() {
    }

    @Override
    public void onConnectSuccess(T connection) {
        TunnelLogger.log(getTag(), "onConnectSuccess.");
        // The list itself is the lock, so the add and the notifyAll happen together under one
        // monitor.
        synchronized (connections) {
            // A repeated success for the same channel is ignored, so the list holds each channel
            // at most once.
            if (!connections.contains(connection)) {
                connections.add(connection);
                connections.notifyAll();
            }
        }
    }

    @Override
    public void onConnectClosed(T connection) {
        TunnelLogger.log(getTag(), "onConnectClosed.");
        synchronized (connections) {
            // Removing a channel that was never added changes nothing.
            connections.remove(connection);
        }
    }

    @Override
    public void onConnectFailed(T connection, Throwable t) {
        TunnelLogger.log(getTag(), "onConnectFailed.", t);
        synchronized (connections) {
            connections.remove(connection);
        }
    }

    /**
     * Returns the live list, not a copy, so callers that iterate it should synchronize on it as
     * this class does.
     */
    public List<T> getConnections() {
        return connections;
    }

    protected String getTag() {
        return "NvTunnelKit/NvConnectionCollector";
    }
}
