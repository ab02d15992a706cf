/*
 * Keeps a list of connections up to date from listener events. A successful connect adds a
 * connection only if it is not already listed, and a close or failure removes it. Every change
 * locks the list itself, and notifyAll after an add wakes threads waiting on the list's monitor.
 */
package com.dianping.nvtunnelkit.conn;

import com.dianping.nvtunnelkit.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class NvConnectionCollector<T extends NvConnection> implements NvConnectionListener<T> {
    private static final String TAG = "NvTunnelKit/NvConnectionCollector";
    private final List<T> mNvConnections = new ArrayList();

    public void onConnectSuccess(T connection) {
        Logger.d(getTag(), "onConnectSuccess.");
        synchronized (mNvConnections) {
            if (!mNvConnections.contains(connection)) {
                mNvConnections.add(connection);
                mNvConnections.notifyAll();
            }
        }
    }

    public void onConnectClosed(T connection) {
        Logger.d(getTag(), "onConnectClosed.");
        synchronized (mNvConnections) {
            mNvConnections.remove(connection);
        }
    }

    public void onConnectFailed(T connection, Throwable e) {
        Logger.d(getTag(), "onConnectFailed.", e);
        synchronized (mNvConnections) {
            mNvConnections.remove(connection);
        }
    }

    /**
     * Returns the same list the callbacks change, not a copy, so iterating it without holding its
     * lock can run into concurrent modification.
     */
    public List<T> getNvConnections() {
        return mNvConnections;
    }

    protected String getTag() {
        return TAG;
    }
}
