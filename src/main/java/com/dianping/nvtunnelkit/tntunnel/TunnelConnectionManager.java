/*
 * Live connections sit in the inherited collector list and those still opening sit in connecting.
 * Both count against maxSize, so connectMissing opens at most one connection per address. Each
 * connection's listener callbacks move it out of connecting into the collector or schedule a
 * reconnect. The running flag, set by start and cleared by shutdown, gates new connects, enabled
 * gates reconnects, and retries picks the next interval until a success resets it.
 */
package com.dianping.nvtunnelkit.tntunnel;

import com.dianping.nvtunnelkit.conn.ConnectionCollector;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.ConnectionManager;
import com.dianping.nvtunnelkit.logger.TunnelLogger;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A tunnel's connections: start() connects to the tunnel's addresses, up to maxSize connections;
 * while enabled (auto reconnect), a failed or closed connection is replaced after the config's
 * retry interval (1, 1, 2, 5 s by default, the last one repeating).
 */
public class TunnelConnectionManager<T extends TnBaseConnection> extends ConnectionCollector<T> implements ConnectionManager<T> {

    private static final String TAG = "NvTunnelKit/ConnectionManager";

    private final BaseTunnel<T> tunnel;
    /**
     * Opened but not yet reported; guarded by its own monitor.
     */
    private final List<T> connecting = new ArrayList<>();
    private volatile int maxSize = 1;
    private volatile boolean enabled;
    private volatile boolean running;
    private int retries;

    /**
     * A single Runnable shared by every schedule; it runs connectMissing, which does nothing once
     * shutdown has cleared running.
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            TunnelLogger.info(TAG, "reconnect...");
            connectMissing();
        }
    };

    public TunnelConnectionManager(BaseTunnel<T> tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void start() {
        running = true;
        connectMissing();
    }

    private void connectMissing() {
        if (!running) {
            return;
        }
        List<SocketAddress> addresses = getAddresses();
        if (addresses == null) {
            return;
        }
        List<T> toOpen = new ArrayList<>();
        List<T> live = getConnections();
        synchronized (connecting) {
            // e.g. maxSize 2, one live connection to A, addresses [A, B, C]: count starts at 1, A
            // is skipped, B is opened, and count 2 stops the loop before C.
            List<SocketAddress> used = new ArrayList<>();
            // Lock order here is connecting, then the live list.
            synchronized (live) {
                for (T c : live) {
                    used.add(c.getRemoteAddress());
                }
            }
            for (T c : connecting) {
                used.add(c.getRemoteAddress());
            }
            int count = used.size();
            for (SocketAddress address : addresses) {
                if (count >= maxSize) {
                    break;
                }
                if (address == null || used.contains(address)) {
                    continue;
                }
                T c = tunnel.getConnection(address);
                // Listener added before open so the connect result is not missed.
                c.addConnectionListener(this);
                connecting.add(c);
                toOpen.add(c);
                used.add(address);
                count++;
            }
        }
        // Opened after the lock is released, each on its own daemon thread.
        for (T c : toOpen) {
            open(c);
        }
    }

    private void open(final T connection) {
        Thread t = new Thread("tunnel_connect") {
            @Override
            public void run() {
                try {
                    connection.open();
                } catch (IOException e) {
                    // reported to onConnectFailed
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void onConnectSuccess(T connection) {
        synchronized (connecting) {
            connecting.remove(connection);
        }
        // A connect that finishes after shutdown is closed instead of kept.
        if (!running) {
            connection.close();
            return;
        }
        retries = 0;
        super.onConnectSuccess(connection);
        // The tunnel hears of it only after the collector has been told.
        tunnel.notifyConnected(connection);
    }

    @Override
    public void onConnectFailed(T connection, Throwable t) {
        synchronized (connecting) {
            connecting.remove(connection);
        }
        super.onConnectFailed(connection, t);
        scheduleReconnect(connection.getConfig());
    }

    @Override
    public void onConnectClosed(T connection) {
        super.onConnectClosed(connection);
        scheduleReconnect(connection.getConfig());
    }

    private void scheduleReconnect(ConnectionConfig config) {
        if (!running || !enabled) {
            return;
        }
        int[] intervals = config.getRetryIntervals();
        // e.g. intervals {1, 1, 2, 5}: retries 0 to 3 give 1, 1, 2 and 5 s, and every later retry
        // 5 s; a null or empty array gives 1 s.
        int seconds = intervals == null || intervals.length == 0 ? 1 : intervals[Math.min(retries, intervals.length - 1)];
        retries++;
        tunnel.post(reconnectTask);
        tunnel.postDelayed(reconnectTask, seconds * 1000L);
    }

    @Override
    public void setMaxSize(int maxSize) {
        // 0 or negative becomes 1, so connectMissing always aims for at least one connection.
        this.maxSize = Math.max(1, maxSize);
    }

    @Override
    public void addConnection(T connection) {
        if (connection == null) {
            return;
        }
        connection.addConnectionListener(this);
        // A connection still opening joins the collector later through onConnectSuccess, since
        // this manager now listens to it.
        if (connection.isConnected()) {
            super.onConnectSuccess(connection);
        }
    }

    /**
     * Keeps the first maxSize connected ones of the given list (in its order) and closes every
     * other connection, the ones held before included.
     */
    @Override
    public void replaceConnections(List<T> connections) {
        List<T> keep = new ArrayList<>();
        for (T c : connections) {
            // e.g. maxSize 1 with both of [C, A] connected keeps C and closes A.
            if (keep.size() < maxSize && c.isConnected()) {
                keep.add(c);
            }
        }
        List<T> drop = new ArrayList<>();
        List<T> live = getConnections();
        synchronized (live) {
            for (T c : live) {
                if (!keep.contains(c)) {
                    drop.add(c);
                }
            }
            // Dropped connections leave the live list before they are closed.
            live.removeAll(drop);
        }
        // Given connections that were not kept are closed too.
        for (T c : connections) {
            if (!keep.contains(c) && !drop.contains(c)) {
                drop.add(c);
            }
        }
        for (T c : keep) {
            addConnection(c);
        }
        for (T c : drop) {
            c.close();
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public List<SocketAddress> getAddresses() {
        return tunnel.getAddresses();
    }

    @Override
    public void shutdown() {
        // Cleared first, so late successes close themselves and close callbacks schedule no
        // reconnect.
        running = false;
        tunnel.post(reconnectTask);
        List<T> all = new ArrayList<>();
        synchronized (connecting) {
            all.addAll(connecting);
            connecting.clear();
        }
        List<T> live = getConnections();
        synchronized (live) {
            all.addAll(live);
            live.clear();
        }
        // Closed after both locks are released.
        for (T c : all) {
            c.close();
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
