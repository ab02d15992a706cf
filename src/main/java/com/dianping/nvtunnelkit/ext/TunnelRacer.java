/*
 * Each race runs on its own daemon thread, tagged with a generation number taken under the racer's
 * lock. A reset or a newer race bumps the number, and a race whose number no longer matches when
 * it finishes closes its winners instead of using them. A latch sized to the address count ends
 * the wait once every address has reported success or failure. The connect attempts run on one
 * thread per address.
 */
package com.dianping.nvtunnelkit.ext;

import com.dianping.nvtunnelkit.conn.Channel2;
import com.dianping.nvtunnelkit.conn.Connection;
import com.dianping.nvtunnelkit.conn.ConnectionListener;
import com.dianping.nvtunnelkit.conn.ConnectionManager;
import com.dianping.nvtunnelkit.logger.TunnelLogger;
import com.dianping.nvtunnelkit.tntunnel.AddressPool;
import com.dianping.nvtunnelkit.tntunnel.BaseTunnel;
import com.dianping.nvtunnelkit.tntunnel.TnBaseConnection;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Races a tunnel's addresses: connects to each at once and waits (up to the strategy's timeout)
 * for them. The address pool is then refilled in the order the connections came up, the
 * addresses that failed last, and the connection manager takes the winners' connections in
 * place of its own.
 */
public class TunnelRacer<T extends TnBaseConnection> implements TunnelListener<T> {

    private static final String TAG = "NvTunnelKit/TunnelRacer";

    private final BaseTunnel<T> tunnel;
    private final ConnectionManager<T> connectionManager;
    private final RacingStrategy strategy;
    private final AddressPool addressPool;
    /**
     * Incremented by every race and every reset; isCurrent compares a finished race against it.
     */
    private int generation;
    /**
     * Blocks notifyConnected from starting another race until notifyReset clears it.
     */
    private boolean raced;

    public TunnelRacer(BaseTunnel<T> tunnel, ConnectionManager<T> connectionManager, RacingStrategy strategy, AddressPool addressPool) {
        this.tunnel = tunnel;
        this.connectionManager = connectionManager;
        // A null strategy falls back to a default one with a 3000 ms wait.
        this.strategy = strategy != null ? strategy : new RacingStrategy();
        this.addressPool = addressPool;
    }

    @Override
    public void notifyAddresses(final List<SocketAddress> addresses) {
        // Returns before touching the generation, so a race already running stays current.
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        final int race;
        synchronized (this) {
            // e.g. generation 4 becomes 5 for this race; a reset before it ends makes it 6, and
            // race 5 is dropped.
            race = ++generation;
            raced = true;
        }
        Thread t = new Thread("tunnel_racing") {
            @Override
            public void run() {
                race(race, new ArrayList<>(addresses));
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * With racing on each connection, the first connection starts a race over the tunnel's
     * addresses (once, until the next reset).
     */
    @Override
    public void notifyConnected(Connection conn) {
        synchronized (this) {
            if (raced) {
                return;
            }
        }
        // If the tunnel has no addresses, notifyAddresses returns without setting raced, so a
        // later connection tries again.
        notifyAddresses(tunnel.getAddresses());
    }

    @Override
    public void notifyReset() {
        synchronized (this) {
            generation++;
            raced = false;
        }
    }

    private synchronized boolean isCurrent(int race) {
        return race == generation;
    }

    private void race(int race, List<SocketAddress> addresses) {
        TunnelLogger.info(TAG, "racing " + addresses);
        final List<T> winners = new ArrayList<>();
        final List<T> all = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(addresses.size());
        ConnectionListener listener = new ConnectionListener() {
            // Counts each channel toward the latch once, even if it reports twice or both ways, so
            // the latch can't reach zero before every address has answered.
            private final List<Channel2> counted = new ArrayList<>();

            private boolean count(Channel2 c) {
                synchronized (counted) {
                    if (counted.contains(c)) {
                        return false;
                    }
                    counted.add(c);
                    return true;
                }
            }

            @Override
            public void onConnectFailed(Channel2 connection, Throwable t) {
                if (count(connection)) {
                    done.countDown();
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onConnectSuccess(Channel2 connection) {
                if (count(connection)) {
                    synchronized (winners) {
                        // Kept in connect order, which becomes the address pool's order.
                        winners.add((T) connection);
                    }
                    done.countDown();
                }
            }

            @Override
            public void onConnectClosed(Channel2 connection) {
            }
        };
        for (SocketAddress address : addresses) {
            // A fresh connection per address, with the listener added before open so its result is
            // not missed.
            final T c = tunnel.getConnection(address);
            c.addConnectionListener(listener);
            all.add(c);
            Thread t = new Thread("tunnel_racing_connect") {
                @Override
                public void run() {
                    try {
                        c.open();
                    } catch (IOException e) {
                        // counted by the listener
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }
        try {
            // e.g. three addresses with the default 3000 ms: two quick connects and one hanging
            // open end the wait at 3000 ms with two winners; an interrupt ends it early.
            done.await(strategy.timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignore) {
        }
        List<T> result;
        synchronized (winners) {
            // Snapshot: a connection that succeeds after this is not in it and is closed below.
            result = new ArrayList<>(winners);
        }
        for (T c : all) {
            if (!result.contains(c)) {
                c.close();
            }
        }
        // Stale, tunnel closed, or nothing connected: the pool and manager are left as they were.
        if (!isCurrent(race) || tunnel.isClosed() || result.isEmpty()) {
            TunnelLogger.info(TAG, "racing dropped, winners: " + result.size());
            for (T c : result) {
                c.close();
            }
            return;
        }
        if (addressPool != null) {
            addressPool.clear();
            // e.g. addresses [A, B, C] where C then A connected give the pool [C, A, B].
            List<SocketAddress> order = new ArrayList<>();
            for (T c : result) {
                order.add(c.getRemoteAddress());
            }
            for (SocketAddress address : addresses) {
                if (!order.contains(address)) {
                    order.add(address);
                }
            }
            for (SocketAddress address : order) {
                addressPool.addAddress(address);
            }
        }
        TunnelLogger.info(TAG, "racing winners: " + result.size());
        connectionManager.replaceConnections(result);
    }
}
