package com.dianping.nvnetwork.tunnel;

import android.os.Message;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.impl.SecureTunnelConnection;
import com.dianping.nvnetwork.util.EventBus2;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The Shark tunnel: requests wait in sendQueue until a connection is up, then go over it and wait
 * for their response by id. A request for an https url waits, too, until the session key is made.
 * One connection at a time: when none is up, the servers of getServers() are tried in turn (the
 * first the server suggested by load balancing); when none connects, or the network is down,
 * every waiting request fails at once (so the failover sends it over HTTP). A broken connection
 * fails the requests sent over it and those waiting. Each request fails when its time runs out.
 * Subclasses give the thread (scheduleRun), the servers, the log and the delivery (dispatchDone).
 */
public abstract class Tunnel {

    public static final int STATUS_CONNECTED = 10000;
    public static final int STATUS_DISCONNECTED = -10000;

    /** Failure codes a session ends with. */
    public static final int CODE_NO_SECURE = -146;
    public static final int CODE_CONNECT_FAILED = -151;
    public static final int CODE_TIMEOUT = -153;
    public static final int CODE_NOT_ACCEPTED = -155;
    public static final int CODE_SEND_FAILED = -157;

    protected static final int CONNECT_TIMEOUT = 5000;

    public static class Session {
        public TunnelRequest request;
        public TunnelConnection connection;
        public TunnelResponse resp;
        public long startTime;
        Runnable timeoutAction;
    }

    protected final SocketSecureManager socketSecureManager = SocketSecureManager.newInstance();
    protected final ConcurrentLinkedQueue<Session> sendQueue = new ConcurrentLinkedQueue<>();
    private final Map<String, Session> running = new ConcurrentHashMap<>();
    private volatile TunnelConnection connection;
    private volatile boolean connecting;
    private volatile BlackWhiteList blackWhiteList;
    private volatile SocketAddress[] suggested;

    private final Runnable flushAction = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    protected abstract FetchIPListManager.IPServersModel getServers();

    public abstract void scheduleRun(Runnable action, long delayMillis);

    public abstract void unscheduleRun(Runnable action);

    public abstract boolean loggable();

    public abstract void log(String msg);

    /** The session has its response (resp), or null when it failed with none. */
    public abstract void dispatchDone(Session session);

    public abstract Session createSession(TunnelRequest treq, Object userData);

    protected abstract boolean isNetworkConnected();

    protected abstract void handlerFailConnect(FetchIPListManager.IPServersModel ipServersModel);

    public long timestamp() {
        return System.currentTimeMillis();
    }

    /** How long a request may wait for its response, in ms. */
    public int defaultClientTimeout() {
        return 15000;
    }

    /** How long the server may take for a request, in ms. */
    public int defaultServerTimeout() {
        return 10000;
    }

    public String getDpid() {
        return NVGlobal.unionid();
    }

    public String getToken() {
        return null;
    }

    public String getVersion() {
        return NVGlobal.appVersion();
    }

    public int tunnelStatus() {
        return connection != null ? STATUS_CONNECTED : STATUS_DISCONNECTED;
    }

    public void send(TunnelRequest treq, int timeout, Object userData) {
        final Session session = createSession(treq, userData);
        session.request = treq;
        session.startTime = timestamp();
        sendQueue.add(session);
        if (timeout > 0) {
            session.timeoutAction = new Runnable() {
                @Override
                public void run() {
                    fail(session, CODE_TIMEOUT);
                }
            };
            scheduleRun(session.timeoutAction, timeout);
        }
        scheduleRun(flushAction, 0);
    }

    /** Drops a request; its response, if one comes, is not delivered. */
    public void abort(String id) {
        if (id == null) {
            return;
        }
        Session s = running.remove(id);
        if (s == null) {
            for (Iterator<Session> it = sendQueue.iterator(); it.hasNext(); ) {
                Session q = it.next();
                if (id.equals(q.request.id)) {
                    it.remove();
                    s = q;
                    break;
                }
            }
        }
        if (s != null && s.timeoutAction != null) {
            unscheduleRun(s.timeoutAction);
        }
    }

    /** Starts a connection when none is up or under way. */
    public void prepareConnections() {
        if (connection != null || connecting) {
            return;
        }
        synchronized (this) {
            if (connection != null || connecting) {
                return;
            }
            if (!isNetworkConnected()) {
                scheduleRun(new Runnable() {
                    @Override
                    public void run() {
                        failQueued(CODE_CONNECT_FAILED);
                    }
                }, 0);
                return;
            }
            connecting = true;
        }
        new Thread("tunnel_connect") {
            @Override
            public void run() {
                connect();
            }
        }.start();
    }

    private void connect() {
        FetchIPListManager.IPServersModel model = null;
        List<SocketAddress> addresses = new ArrayList<>();
        SocketAddress[] first = suggested;
        if (first != null) {
            addresses.addAll(Arrays.asList(first));
        }
        try {
            model = getServers();
            if (model != null && model.ipList != null) {
                addresses.addAll(model.ipList);
            }
        } catch (Exception e) {
            log("no servers: " + e);
        }
        final TunnelConnection c = openConnection(addresses);
        if (c == null) {
            if (model != null) {
                handlerFailConnect(model);
            }
            scheduleRun(new Runnable() {
                @Override
                public void run() {
                    connecting = false;
                    failQueued(CODE_CONNECT_FAILED);
                }
            }, 0);
            return;
        }
        scheduleRun(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                Socket s = c.getSocket();
                if (s == null || s.isClosed()) {
                    // broken before it was taken into use
                    failQueued(CODE_CONNECT_FAILED);
                    return;
                }
                connection = c;
                flush();
            }
        }, 0);
    }

    /**
     * Connects to the first address that answers (in turn, blocking) and starts a
     * SecureTunnelConnection over it: reader, register, key exchange and ping. Null when none
     * answers.
     */
    protected TunnelConnection openConnection(List<SocketAddress> addresses) {
        Socket socket = null;
        for (SocketAddress address : addresses) {
            long start = timestamp();
            Socket s = new Socket();
            try {
                s.connect(address, CONNECT_TIMEOUT);
                onConnectResult(address, Math.max(1, timestamp() - start));
                socket = s;
                break;
            } catch (IOException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                onConnectResult(address, -1);
            }
        }
        if (socket == null) {
            return null;
        }
        TunnelConnection c = new SecureTunnelConnection();
        c.setTunnel(this);
        c.setSocket(socket);
        c.init();
        startWork(c);
        return c;
    }

    /** A new connection registers, then starts the key exchange and its ping. */
    protected void startWork(TunnelConnection c) {
        try {
            c.register();
        } catch (Exception e) {
            log("register failed: " + e);
        }
        c.startPing();
    }

    /** Sends what waits in the queue over the connection, or starts one. */
    private void flush() {
        TunnelConnection c = connection;
        if (c == null) {
            if (!sendQueue.isEmpty()) {
                prepareConnections();
            }
            return;
        }
        for (Iterator<Session> it = sendQueue.iterator(); it.hasNext(); ) {
            Session s = it.next();
            BlackWhiteList bw = blackWhiteList;
            if (bw != null && !bw.accept(s.request.url)) {
                it.remove();
                finish(s, failResponse(s, CODE_NOT_ACCEPTED));
                continue;
            }
            if (s.request.isNeedEncrypt && !socketSecureManager.isEncrypted()) {
                continue;
            }
            it.remove();
            s.connection = c;
            running.put(s.request.id, s);
            try {
                c.send(s.request);
            } catch (Exception e) {
                log("send failed: " + e);
                if (running.remove(s.request.id) != null) {
                    finish(s, failResponse(s, CODE_SEND_FAILED));
                }
                if (connection == c) {
                    connection = null;
                }
                c.close();
                failQueued(CODE_SEND_FAILED);
                return;
            }
        }
    }

    private TunnelResponse failResponse(Session s, int code) {
        TunnelResponse resp = new TunnelResponse();
        resp.id = s.request.id;
        resp.statusCode = code;
        return resp;
    }

    private void finish(Session s, TunnelResponse resp) {
        if (s.timeoutAction != null) {
            unscheduleRun(s.timeoutAction);
        }
        s.resp = resp;
        dispatchDone(s);
    }

    private void fail(Session s, int code) {
        boolean waiting = running.remove(s.request.id) != null || sendQueue.remove(s);
        if (waiting) {
            finish(s, failResponse(s, code));
        }
    }

    private void failQueued(int code) {
        Session s;
        while ((s = sendQueue.poll()) != null) {
            finish(s, failResponse(s, code));
        }
    }

    /** Closes the connection; its requests fail and the next request makes a new one. */
    public void clearConnections(boolean failWaiting) {
        TunnelConnection c = connection;
        if (c != null) {
            c.close();
        }
        if (failWaiting) {
            scheduleRun(new Runnable() {
                @Override
                public void run() {
                    for (Session s : new ArrayList<>(running.values())) {
                        fail(s, CODE_SEND_FAILED);
                    }
                }
            }, 0);
        }
    }

    /** Closes a connection whose ping went unanswered longer than the client timeout. */
    public void need2ChangeTunnelConnection() {
        TunnelConnection c = connection;
        if (c == null) {
            return;
        }
        long sent = c.getLastPingSendTime();
        if (sent > c.getLastPingRespTime() && defaultClientTimeout() > 0 && timestamp() - sent > defaultClientTimeout()) {
            log("ping unanswered, change connection");
            c.close();
        }
    }

    /** The session key is made: the https requests that waited for it go. */
    public void handlerEncryptSuccess() {
        flush();
    }

    protected void onConnectResult(SocketAddress s, long spent) {
        if (loggable()) {
            log("connect " + s + (spent > 0 ? " in " + spent + "ms" : " failed"));
        }
    }

    protected void handlerTunnelDisconnect(TunnelConnection connection) {
    }

    protected void handlerRequestAlreadySendToServer(Session session) {
    }

    // ---- called by the connections, from their threads ----

    public void postResponse(final TunnelResponse resp) {
        scheduleRun(new Runnable() {
            @Override
            public void run() {
                Session s = resp.id == null ? null : running.remove(resp.id);
                if (s == null && resp.id != null) {
                    for (Session q : sendQueue) {
                        if (resp.id.equals(q.request.id) && sendQueue.remove(q)) {
                            s = q;
                            break;
                        }
                    }
                }
                if (s != null) {
                    finish(s, resp);
                }
            }
        }, 0);
    }

    public void postNoSecure(String id) {
        TunnelResponse resp = new TunnelResponse();
        resp.id = id;
        resp.statusCode = CODE_NO_SECURE;
        postResponse(resp);
    }

    public void postBroke(final TunnelConnection c, final int failCode) {
        scheduleRun(new Runnable() {
            @Override
            public void run() {
                boolean current = connection == c;
                if (current) {
                    connection = null;
                }
                handlerTunnelDisconnect(c);
                for (Session s : new ArrayList<>(running.values())) {
                    if (s.connection == c) {
                        fail(s, failCode < 0 ? failCode : CODE_SEND_FAILED);
                    }
                }
                if (current) {
                    // what still waits (for the key) fails too; the next request connects again
                    failQueued(failCode < 0 ? failCode : CODE_SEND_FAILED);
                }
            }
        }, 0);
    }

    public void postReged(TunnelConnection c, BlackWhiteList bw) {
        blackWhiteList = bw;
    }

    public void postLoadbalance(TunnelConnection c, SocketAddress[] addresses) {
        suggested = addresses;
    }

    public void postServerMiddleStatus(TunnelConnection c, int status, String id) {
        final Session s = id == null ? null : running.get(id);
        if (s != null && status > 0) {
            scheduleRun(new Runnable() {
                @Override
                public void run() {
                    handlerRequestAlreadySendToServer(s);
                }
            }, 0);
        }
    }

    /** Messages of a connection: 4 carries shark bytes, which go out on the event bus. */
    public void postNotifyMessage(TunnelConnection c, Message msg) {
        if (msg != null && msg.what == 4) {
            EventBus2.getInstance().post(msg);
        }
    }
}
