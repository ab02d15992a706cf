/*
 * Moves tunnel sessions from a bounded send queue onto connections through one lazily started
 * "tunnel_send" thread. runSession enqueues; the thread takes each session, waits briefly if no
 * connection exists, then sends on the first usable connection, parks the session until encryption
 * is ready, or fails it by posting a response with a negative status code to the tunnel. Parked
 * sessions leave the list through handlerEncryptSuccess (requeued), the scheduled timeout (failed
 * with -157) or clear (failed with -150). The parked list's monitor also guards the timeout
 * runnable, while the monitor on this manager guards the thread reference.
 */
package com.dianping.nvtunnelkit.tntunnel;

import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvtunnelkit.conn.INvConnectionManager;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.ext.TunnelKitMonitor;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.UtilTool;
import com.meituan.android.paladin.b;

import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TNSessionTaskManager<T extends TNBaseConnection> {

    private static final String TAG = "NvTunnelKit/TNSessionTaskManager";

    /**
     * Capacity comes from getSessionSendQueueSize; add on a full queue throws
     * IllegalStateException, which the callers turn into status -155.
     */
    private final BlockingQueue<TNSession<T>> mSendQueue;
    /**
     * Sessions waiting for the socket to become encrypted; its monitor also guards
     * mWaitEncryptRunnable.
     */
    private final List<TNSession<T>> mWaitEncryptSessions = new ArrayList<>();
    private INvConnectionManager<T> mTNConnectionManager;
    private TNTunnel<T> mTNTunnel;
    private TNTunnelConfig mTNTunnelConfig;
    /**
     * Started lazily in runSession under the lock on this manager, and reset to null by the thread
     * itself when interrupted so a later runSession starts a new one.
     */
    private Thread mSendThread;
    private SocketSecureManager mSocketSecureManager;
    /**
     * At most one pending timeout exists for all parked sessions.
     */
    private Runnable mWaitEncryptRunnable;

    static {
        b.a("cd02ea61bafd2a4bf1662b88074f1b0d");
    }

    public TNSessionTaskManager(TNTunnel<T> mTNTunnel, INvConnectionManager<T> connectionManager, SocketSecureManager socketSecureManager) {
        this.mTNTunnel = mTNTunnel;
        mTNConnectionManager = connectionManager;
        mTNTunnelConfig = this.mTNTunnel.getTNTunnelConfig();
        mSendQueue = new LinkedBlockingQueue<>(mTNTunnelConfig.getSessionSendQueueSize());
        mSocketSecureManager = socketSecureManager;
    }

    public void prepareConnections() {
        mTNConnectionManager.prepareConnections();
    }

    /**
     * Does not enqueue directly: sessionBegan schedules the session, and its run calls runSession
     * on the tunnel's schedule.
     */
    public void sendSession(TNSession<T> session) {
        session.sessionBegan();
    }

    public void runSession(TNSession<T> session) {
        try {
            // A closed tunnel fails the session at once with -150 without queuing it.
            if (mTNTunnel.isClosed()) {
                TNResponse resp = new TNResponse();
                resp.id = session.request.id;
                resp.statusCode = -150;
                session.resp = resp;
                handlerResponse(resp);
                TunnelKitMonitor.pv4WithCondition(0, TunnelKitMonitor.TUNNEL_KIT_SEND_ERROR, 1, 2,
                        9, 0,0, 0, "", "");
            } else {
                // add rather than offer, so a full queue throws and lands in the catch below as
                // -155.
                mSendQueue.add(session);
            }
        } catch (Exception e) {
            Logger.shark(TAG, "encrypt > sendqueue beyond limit.", e);
            TNResponse resp = new TNResponse();
            resp.id = session.request.id;
            resp.statusCode = -155;
            session.resp = resp;
            handlerResponse(resp);
            TunnelKitMonitor.pv4WithCondition(0, TunnelKitMonitor.TUNNEL_KIT_SEND_ERROR, 1, 2,
                    5, 0,0, 0, "", TunnelKitMonitor.getExtraFromThrowable(e));
            // Returning here skips starting the send thread for a rejected session.
            return;
        }
        // Checked under the lock so concurrent callers start only one send thread.
        synchronized (this) {
            if (mSendThread == null) {
                mSendThread = new SendThread();
                mSendThread.start();
            }
        }
    }

    public void clearSession(TNSession<T> session) {
        if (session != null) {
            // Only removes a session still waiting in the queue; one already taken by the send
            // thread is unaffected.
            mSendQueue.remove(session);
            session.sessionEnd();
        }
    }

    /**
     * Cancels the pending timeout, then moves each parked session into the send queue in parked
     * order, failing it with -150 if the tunnel closed or -155 if the queue is full.
     */
    public void handlerEncryptSuccess() {
        synchronized (mWaitEncryptSessions) {
            if (mWaitEncryptRunnable != null) {
                mTNTunnel.unscheduleRun(mWaitEncryptRunnable);
                mWaitEncryptRunnable = null;
            }
            Logger.shark(TAG, "encrypt success and add session to send queue." + mWaitEncryptSessions.size());
            for (TNSession<T> session : mWaitEncryptSessions) {
                try {
                    if (mTNTunnel.isClosed()) {
                        TNResponse resp = new TNResponse();
                        resp.id = session.request.id;
                        resp.statusCode = -150;
                        session.resp = resp;
                        handlerResponse(resp);
                        TunnelKitMonitor.pv4WithCondition(0, TunnelKitMonitor.TUNNEL_KIT_SEND_ERROR, 1, 2,
                                10, 0,0, 0, "", "");
                    } else {
                        mSendQueue.add(session);
                    }
                } catch (Exception e) {
                    Logger.shark(TAG, "encrypt > sendqueue beyond limit.", e);
                    TNResponse resp = new TNResponse();
                    resp.id = session.request.id;
                    resp.statusCode = -155;
                    session.resp = resp;
                    handlerResponse(resp);
                    TunnelKitMonitor.pv4WithCondition(0, TunnelKitMonitor.TUNNEL_KIT_SEND_ERROR, 1, 2,
                            6, 0,0, 0, "", TunnelKitMonitor.getExtraFromThrowable(e));
                }
            }
            // Cleared after the loop so each parked session is handled once, either queued or
            // failed.
            mWaitEncryptSessions.clear();
        }
    }

    void handlerResponse(TNResponse response) {
        mTNTunnel.postResponse(response);
    }

    /**
     * Counts as IPv6 only when the address is an InetSocketAddress wrapping an Inet6Address; a
     * null connection or any other address type is treated as not IPv6.
     */
    private boolean isIpV6Connection(T conn) {
        if (conn == null) {
            return false;
        }
        SocketAddress socketAddress = conn.getAddress();
        if (socketAddress instanceof InetSocketAddress && ((InetSocketAddress) socketAddress).getAddress() instanceof Inet6Address) {
            return true;
        }
        return false;
    }

    /**
     * Fails every parked session with -150 and cancels the timeout; sessions already in the send
     * queue are left alone.
     */
    public void clear() {
        synchronized (mWaitEncryptSessions) {
            if (mWaitEncryptRunnable != null) {
                mTNTunnel.unscheduleRun(mWaitEncryptRunnable);
                mWaitEncryptRunnable = null;
            }
            for (TNSession<T> session : mWaitEncryptSessions) {
                notifySessionFail(session);
            }
            mWaitEncryptSessions.clear();
        }
    }

    void notifySessionFail(TNSession<T> session) {
        if (session == null) {
            return;
        }
        TNResponse resp = new TNResponse();
        resp.id = session.request.id;
        resp.statusCode = -150;
        session.resp = resp;
        handlerResponse(resp);
        TunnelKitMonitor.pv4WithCondition(0, TunnelKitMonitor.TUNNEL_KIT_SEND_ERROR, 1, 2,
                7, 0,0, 0, "", "");
    }

    private class SendThread extends Thread {

        /**
         * Timestamp of the previous pass, used to throttle waiting for connections.
         */
        private long lastWaitTime;

        public SendThread() {
            super("tunnel_send");
        }

        @Override
        public void run() {
            handlerRequest();
        }

        private void handlerRequest() {
            while (true) {
                TNSession session;
                try {
                    // Blocks until a session arrives; an interrupt clears mSendThread only if it
                    // still refers to this thread, then ends the loop.
                    session = mSendQueue.take();
                } catch (InterruptedException e) {
                    synchronized (TNSessionTaskManager.this) {
                        if (mSendThread == this) {
                            mSendThread = null;
                        }
                    }
                    break;
                }
                // Rechecked because the tunnel may close while the session sits in the queue.
                if (mTNTunnel.isClosed()) {
                    Logger.shark(TAG, "tunnel is not connected, exe session fail.");
                    TNResponse resp = new TNResponse();
                    resp.id = session.request.id;
                    resp.statusCode = -150;
                    session.resp = resp;
                    handlerResponse(resp);
                    TunnelKitMonitor.pv4WithCondition(0, TunnelKitMonitor.TUNNEL_KIT_SEND_ERROR, 1, 2,
                            14, 0,0, 0, "", "");
                    continue;
                }
                boolean isExeSession = false;
                boolean isError = false;
                // A non-positive configured wait becomes 1 ms, because Object.wait(0) would wait
                // with no time limit.
                long waitTunnelTime = mTNTunnelConfig.getWaitTunnelTime() <= 0 ? 1 : mTNTunnelConfig.getWaitTunnelTime();
                prepareConnections();
                List<T> nvConnections = mTNConnectionManager.getNvConnections();
                boolean checkPrepareConnections = false;
                ArrayList<T> connections;
                // Holding the list's monitor is required to call wait on it.
                synchronized (nvConnections) {
                    if (nvConnections.isEmpty()) {
                        // wait for a connection at most once every 700 ms
                        if (lastWaitTime + 700 < TNUtils.timestamp()) {
                            checkPrepareConnections = true;
                            try {
                                nvConnections.wait(waitTunnelTime);
                            } catch (InterruptedException e) { }
                        }
                    }
                    lastWaitTime = TNUtils.timestamp();
                    // A fresh list is filled by sortAndGetConnections, and the send loop below
                    // iterates it in that order outside the lock.
                    connections = new ArrayList<>();
                    mTNConnectionManager.sortAndGetConnections(connections);
                }
                if(!connections.isEmpty()) {
                    // HTTP requests need encryption only for https URLs; every non-HTTP request
                    // needs it.
                    boolean isNeedEncrypt = session.request.isHttp ? UtilTool.isHttps(session.request.url) : true;
                    // encrypt
                    if (isNeedEncrypt && !mSocketSecureManager.isEncrypted()) {
                        synchronized (mWaitEncryptSessions) {
                            // encryption is closed, so the session fails
                            if (mTNTunnelConfig.isCloseEncrypt()) {
                                TNResponse response = new TNResponse();
                                response.id = session.request.id;
                                // Fails with -146 without setting session.resp, unlike the other
                                // failure paths.
                                response.statusCode = -146;
                                handlerResponse(response);
                                TunnelKitMonitor.pv4WithCondition(0, TunnelKitMonitor.TUNNEL_KIT_SEND_ERROR, 1, 2,
                                        8, 0,0, 0, "", "");
                            } else {
                                Logger.shark(TAG, "add session to wait encrypt list.");
                                // The first parked session schedules a single timeout of
                                // getWaitEncryptTime; later sessions share it until success,
                                // timeout or clear resets it.
                                mWaitEncryptSessions.add(session);
                                if (mWaitEncryptRunnable == null) {
                                    mWaitEncryptRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.shark(TAG, "wait encrypt timeout.");
                                            synchronized (mWaitEncryptSessions) {
                                                for (TNSession session : mWaitEncryptSessions) {
                                                    TNResponse resp = new TNResponse();
                                                    resp.id = session.request.id;
                                                    // On timeout every parked session fails with -157
                                                    // and the list and runnable are reset, so a later
                                                    // park schedules a new timeout.
                                                    resp.statusCode = -157;
                                                    handlerResponse(resp);
                                                    TunnelKitMonitor.pv4WithCondition(0, TunnelKitMonitor.TUNNEL_KIT_SEND_ERROR, 1, 2,
                                                            4, 0,0, 0, "", "");
                                                }
                                                mWaitEncryptSessions.clear();
                                                mWaitEncryptRunnable = null;
                                            }
                                        }
                                    };
                                    mTNTunnel.scheduleRun(mWaitEncryptRunnable, mTNTunnelConfig.getWaitEncryptTime());
                                }
                            }

                        }
                        // Skips the failure report below, since the session was either already
                        // failed or parked.
                        continue;
                    } else {
                        List<T> connsCopy = connections;
                        for (T conn : connsCopy) {
                            // After one successful send the remaining connections are skipped.
                            if (!isExeSession) {
                                try {
                                    // IPv6 connections are used only when the request supports
                                    // IPv6; IPv4 ones are always eligible.
                                    if (session.request.supportIpV6 || !isIpV6Connection(conn)) {
                                        long lastPingSendTime = conn.getLastPingSendTime();
                                        long lastPingRespTime = conn.getLastPingRespTime();
                                        // A ping sent after the last ping response that has also
                                        // timed out marks the connection as dead: it is soft
                                        // closed and the next one is tried.
                                        if (lastPingSendTime > lastPingRespTime && conn.checkPingTimeout()) {
                                            mTNConnectionManager.softCloseConnection(conn);
                                            continue;
                                        }
                                        // The first connected, open connection in sorted order
                                        // takes the request.
                                        if (conn.isConnected() && !conn.isClosed()) {
                                            DebugManager.getInstance().log("NvTunnelKit/ConnectionAckTimeout",
                                                    "send request conn ip: " + UtilTool.getAddressIp(conn.getAddress()));
                                            session.connection = conn;
                                            conn.send(session.request);
                                            isExeSession = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    // A throwing connection is soft closed, connection preparation
                                    // is triggered again, and the loop moves to the next
                                    // connection with isError set.
                                    mTNConnectionManager.softCloseConnection(conn);
                                    prepareConnections();
                                    TunnelKitMonitor.pv4WithCondition(0, TunnelKitMonitor.TUNNEL_KIT_SEND_ERROR, 1, 2,
                                            1, 0,0, 0, "",
                                            TunnelKitMonitor.getExtraFromThrowable(e));
                                    isError = true;
                                }
                            }
                        }
                    }
                }
                // Also reached when no connection was available. The failure code is -154 if any
                // send threw, otherwise -157 if this pass waited for connections, otherwise -150;
                // for example an empty list after a wait and no exception gives -157.
                int statusCode = -150;
                if (checkPrepareConnections) {
                    statusCode = -157;
                }
                if (!isExeSession) {
                    TNResponse response = new TNResponse();
                    response.id = session.request.id;
                    statusCode = isError ? -154 : statusCode;
                    response.statusCode = statusCode;
                    handlerResponse(response);
                    // Monitor sub-code 2 marks a send exception and 3 marks that no usable
                    // connection was found.
                    TunnelKitMonitor.pv4WithCondition(0, TunnelKitMonitor.TUNNEL_KIT_SEND_ERROR, 1, 2,
                            isError ? 2 : 3, 0,0, 0, "", "");
                }
            }
        }
    }
}
