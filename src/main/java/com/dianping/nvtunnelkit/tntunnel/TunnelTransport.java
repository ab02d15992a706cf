/*
 * Tasks enter through runTask, since send only calls the task's schedule, and wait in an unbounded
 * FIFO queue for the single send thread. The thread is created lazily by start and clears its own
 * reference when interrupted, so the next runTask can start another. Every failure path goes
 * through fail, which builds an error response with the task's request id and hands it to the
 * tunnel. Secure tasks without a key are parked in waitSecure, which reconnect, close and the
 * timeout each drain under its lock.
 */
package com.dianping.nvtunnelkit.tntunnel;

import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvtunnelkit.conn.ConnectionManager;
import com.dianping.nvtunnelkit.logger.TunnelLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends a tunnel's tasks: one send thread takes them in order, waits up to the connect timeout
 * for a connection, and writes each on the started connection with the fewest pending requests.
 * A secure task waits for the session key (up to the request timeout) until reconnect() is called
 * on a new key. Failures answer the task: -150 tunnel closed or no connection, -157 no connection
 * after waiting or no key in time, -154 the write failed.
 */
public class TunnelTransport<T extends TnBaseConnection> implements TaskDispatcher<T> {

    private static final String TAG = "NvTunnelKit/TunnelTransport";

    private final BaseTunnel<T> tunnel;
    private final ConnectionManager<T> connectionManager;
    private final SocketSecureManager secureManager;
    private final BlockingQueue<ConnectionTask<T>> sendQueue = new LinkedBlockingQueue<>();
    private final List<ConnectionTask<T>> waitSecure = new ArrayList<>();
    /**
     * Guarded by this; set by start, cleared by sendLoop.
     */
    private Thread sendThread;

    private final Runnable waitSecureTimeout = new Runnable() {
        @Override
        public void run() {
            List<ConnectionTask<T>> failed;
            synchronized (waitSecure) {
                // Drained under the lock and failed outside it, so response handling runs without
                // holding it.
                failed = new ArrayList<>(waitSecure);
                waitSecure.clear();
            }
            TunnelLogger.info(TAG, "wait secure timeout, " + failed.size());
            for (ConnectionTask<T> task : failed) {
                // All parked tasks share the one deadline: e.g. with a 1000 ms request timeout,
                // tasks parked at 0 ms and 900 ms both fail at 1000 ms.
                fail(task, TNCode.TUNNEL_CODE_WAIT_TIME);
            }
        }
    };

    public TunnelTransport(BaseTunnel<T> tunnel, ConnectionManager<T> connectionManager, SocketSecureManager secureManager) {
        this.tunnel = tunnel;
        this.connectionManager = connectionManager;
        this.secureManager = secureManager;
    }

    public synchronized void start() {
        if (sendThread == null) {
            sendThread = new Thread("tunnel_send") {
                @Override
                public void run() {
                    sendLoop(this);
                }
            };
            sendThread.setDaemon(true);
            sendThread.start();
        }
    }

    public void send(ConnectionTask<T> task) {
        task.schedule();
    }

    @Override
    public void runTask(ConnectionTask<T> task) {
        if (tunnel.isClosed()) {
            fail(task, TNCode.TUNNEL_CODE_EXIT);
            return;
        }
        sendQueue.offer(task);
        // Called after every offer, so an interrupted send thread is replaced.
        start();
    }

    @Override
    public void deliver(TnResponse response) {
        tunnel.handleResponse(response);
    }

    public void remove(ConnectionTask<T> task) {
        sendQueue.remove(task);
        synchronized (waitSecure) {
            waitSecure.remove(task);
        }
        task.cancel();
    }

    /**
     * A new session key: the tasks that waited for it go to the send queue.
     */
    public void reconnect() {
        List<ConnectionTask<T>> ready;
        synchronized (waitSecure) {
            tunnel.post(waitSecureTimeout);
            ready = new ArrayList<>(waitSecure);
            waitSecure.clear();
        }
        for (ConnectionTask<T> task : ready) {
            // Back through runTask, so a tunnel closed in the meantime answers them with -150.
            runTask(task);
        }
    }

    public void close() {
        List<ConnectionTask<T>> failed;
        synchronized (waitSecure) {
            tunnel.post(waitSecureTimeout);
            failed = new ArrayList<>(waitSecure);
            waitSecure.clear();
        }
        for (ConnectionTask<T> task : failed) {
            fail(task, TNCode.TUNNEL_CODE_EXIT);
        }
    }

    private void sendLoop(Thread self) {
        while (true) {
            ConnectionTask<T> task;
            try {
                task = sendQueue.take();
            } catch (InterruptedException e) {
                synchronized (this) {
                    // Clears only its own reference, so a thread started after it stays
                    // registered.
                    if (sendThread == self) {
                        sendThread = null;
                    }
                }
                return;
            }
            try {
                sendTask(task);
            } catch (RuntimeException e) {
                TunnelLogger.error(TAG, e);
                fail(task, TNCode.TUNNEL_CODE_SEND_FAIL);
            }
        }
    }

    private void sendTask(ConnectionTask<T> task) {
        if (tunnel.isClosed()) {
            fail(task, TNCode.TUNNEL_CODE_EXIT);
            return;
        }
        boolean waited = false;
        T connection = pickConnection();
        if (connection == null) {
            waited = true;
            connectionManager.start();
            List<T> connections = connectionManager.getConnections();
            // The pick is retried under the list's monitor, so a notify on it between the check
            // and the wait can't be missed; the wait ends on such a notify or after the connect
            // timeout, at least 1 ms.
            synchronized (connections) {
                if (pickConnection() == null) {
                    try {
                        connections.wait(Math.max(1, tunnel.getConfig().getConnectTimeout()));
                    } catch (InterruptedException ignore) {
                    }
                }
            }
            connection = pickConnection();
        }
        if (connection == null) {
            fail(task, waited ? TNCode.TUNNEL_CODE_WAIT_TIME : TNCode.TUNNEL_CODE_NO_CONNECTED);
            return;
        }
        if (task.request.secure && !secureManager.isEncrypted()) {
            synchronized (waitSecure) {
                TunnelLogger.info(TAG, "add task to wait secure list.");
                // Only the first parked task arms the timeout, so later ones share its deadline.
                if (waitSecure.isEmpty()) {
                    tunnel.postDelayed(waitSecureTimeout, Math.max(1, tunnel.getConfig().getRequestTimeout()));
                }
                waitSecure.add(task);
            }
            // Checked again after parking: a key that arrived in between would otherwise leave the
            // task waiting until the timeout.
            if (secureManager.isEncrypted()) {
                reconnect();
            }
            return;
        }
        // Recorded on the task before sending.
        task.connection = connection;
        try {
            connection.send(task.request);
        } catch (Exception e) {
            TunnelLogger.info(TAG, "send failed, " + connection.getRemoteAddress(), e);
            fail(task, TNCode.TUNNEL_CODE_SEND_FAIL);
            // The task is answered before its connection is closed.
            connection.close();
        }
    }

    private T pickConnection() {
        T best = null;
        List<T> connections = connectionManager.getConnections();
        synchronized (connections) {
            for (T c : connections) {
                // e.g. started connections with 3 and 1 pending give the second; on a tie the
                // earlier one in the list stays.
                if (c.isStarted() && (best == null || c.getPendingCount() < best.getPendingCount())) {
                    best = c;
                }
            }
        }
        return best;
    }

    private void fail(ConnectionTask<T> task, int code) {
        TnResponse response = new TnResponse();
        response.requestId = task.request.requestId;
        response.errorCode = code;
        task.response = response;
        // The error goes the same way as a real response, through the tunnel's handleResponse.
        tunnel.handleResponse(response);
    }
}
