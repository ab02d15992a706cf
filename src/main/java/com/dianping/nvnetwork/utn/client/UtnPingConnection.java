/*
 * Runs HTTP requests over one lazily opened DatagramSocket, whose daemon reader thread handles
 * both pongs and response blocks. send encodes the request's blocks to the session's server and
 * arms a two-stage timeout. ping sends one numbered ping per server, and onPingResult keeps the
 * first responder as the server. The sessions map ties incoming blocks to their session by request
 * id, and dispatchDone removes a session and cancels its timer.
 */
package com.dianping.nvnetwork.utn.client;

import com.dianping.nvnetwork.utn.HttpRequest;
import com.dianping.nvnetwork.utn.ResponseBlock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UTN: HTTP requests over UDP. The servers (getServers) are pinged ([1][seq:4], answered by
 * [2][seq:4]); the first to answer becomes the server. A request goes as blocks
 * (ResponseBlock type 3) and its answer comes back as blocks (type 4), collected in the
 * session's ResponseChain. A session goes to the server it was made for; with none yet, send()
 * returns 0 and pings. A request whose answer
 * has not begun after 5 s ends with status -2, one not complete after 15 s with -3.
 */
public abstract class UtnPingConnection {

    private static final int PING = 1;
    private static final int PONG = 2;
    private static final int SEND_TIMEOUT = 5000;
    private static final int RECV_TIMEOUT = 15000;
    private static final int PING_WAIT = 3000;

    protected long lastPingTime;

    /**
     * Sessions still waiting, keyed by request id; the reader, the timeouts and abort each drop an
     * entry when they end it.
     */
    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    /**
     * Pings awaiting a pong, keyed by sequence: the address and the start time of its round.
     */
    private final Map<Integer, Object[]> pings = new ConcurrentHashMap<>();
    private volatile SocketAddress server;
    private volatile DatagramSocket socket;
    /**
     * Set while a ping round is out, so overlapping calls send nothing; cleared after PING_WAIT.
     */
    private volatile boolean pinging;
    private int pingSeq;

    protected abstract List<SocketAddress> getServers();

    protected abstract void scheduleRun(Runnable r, long after);

    protected abstract void unscheduleRun(Runnable r);

    protected abstract int getNetwork();

    protected abstract boolean loggable();

    protected abstract void log(String msg);

    protected abstract Session createSession(HttpRequest req, Object item);

    /** The session is over (answered, failed or timed out). */
    protected void dispatchDone(Session s) {
        sessions.remove(s.req.requestId);
        if (s.timeout != null) {
            unscheduleRun(s.timeout);
        }
    }

    /** A server answered a ping after delay ms; (null, -1) when none answered. */
    protected void onPingResult(SocketAddress addr, long delay) {
        // The first address to answer becomes the server; later pongs and the (null, -1) report
        // are only logged.
        if (addr != null && server == null) {
            server = addr;
        }
        if (loggable()) {
            log("ping " + addr + " " + delay + "ms");
        }
    }

    /** The server requests go to, or null until one answered a ping (a ping is then sent). */
    public SocketAddress getServer() {
        // server is read once so the check and the return see the same value; the ping started
        // here does not change what this call returns.
        SocketAddress s = server;
        if (s == null) {
            ping();
        }
        return s;
    }

    /** Sends a request; its id, or 0 when it could not be sent. */
    public int send(HttpRequest req, Object item) {
        // createSession picks the server; with none, or with no socket, a ping is started and 0
        // returned.
        final Session s = createSession(req, item);
        SocketAddress to = s.server;
        DatagramSocket sock = open();
        if (to == null || sock == null) {
            ping();
            return 0;
        }
        try {
            // Registered before the blocks go out, so an early answer on the reader finds its
            // session; on a send error it is removed again and 0 returned.
            sessions.put(req.requestId, s);
            s.status = 1;
            // Example: a 3000-byte compressed request becomes three blocks of 1384, 1384 and 232
            // bytes, sent back to back.
            for (ResponseBlock b : req.toBlocks()) {
                byte[] data = b.encode(ResponseBlock.TYPE_REQUEST);
                sock.send(new DatagramPacket(data, data.length, to));
            }
        } catch (Exception e) {
            sessions.remove(req.requestId);
            if (loggable()) {
                log("send failed: " + e);
            }
            return 0;
        }
        // First stage at 5 s: when respChain.finished() reports 0 the session ends with -2.
        // Otherwise a second timer ends it with -3 after 10 s more, 15 s after sending in all.
        s.timeout = new Runnable() {
            @Override
            public void run() {
                // A session already answered or aborted is left alone.
                if (!sessions.containsKey(s.req.requestId)) {
                    return;
                }
                if (s.respChain.finished() == 0) {
                    s.status = -2;
                    dispatchDone(s);
                } else {
                    s.timeout = new Runnable() {
                        @Override
                        public void run() {
                            if (sessions.containsKey(s.req.requestId)) {
                                s.status = -3;
                                dispatchDone(s);
                            }
                        }
                    };
                    scheduleRun(s.timeout, RECV_TIMEOUT - SEND_TIMEOUT);
                }
            }
        };
        scheduleRun(s.timeout, SEND_TIMEOUT);
        return req.requestId;
    }

    /**
     * Dropping the session makes the reader ignore later blocks for it; dispatchDone is not
     * called.
     */
    public void abort(int requestId) {
        Session s = sessions.remove(requestId);
        if (s != null && s.timeout != null) {
            unscheduleRun(s.timeout);
        }
    }

    private void ping() {
        final DatagramSocket sock = open();
        // Without a socket, or while a round is out, no ping is sent.
        if (sock == null || pinging) {
            return;
        }
        List<SocketAddress> servers;
        try {
            servers = getServers();
        } catch (Exception e) {
            return;
        }
        if (servers == null || servers.isEmpty()) {
            return;
        }
        pinging = true;
        final long round = System.currentTimeMillis();
        for (SocketAddress addr : servers) {
            int seq;
            // Sequence numbers are taken under the monitor so concurrent rounds get distinct
            // numbers.
            synchronized (this) {
                seq = ++pingSeq;
            }
            // All pings of one round share the round's start time, so the delay is measured from
            // the start of the round.
            pings.put(seq, new Object[]{addr, round});
            // Example: seq 7 goes out as 5 bytes, the byte 1 followed by 7 as a big-endian int.
            byte[] data = ByteBuffer.allocate(5).put((byte) PING).putInt(seq).array();
            try {
                sock.send(new DatagramPacket(data, data.length, addr));
            } catch (IOException e) {
                pings.remove(seq);
            }
        }
        // After PING_WAIT the round ends. Unanswered pings are discarded and, if there is still no
        // server, onPingResult(null, -1) is reported.
        scheduleRun(new Runnable() {
            @Override
            public void run() {
                pinging = false;
                if (!pings.isEmpty()) {
                    pings.clear();
                    if (server == null) {
                        onPingResult(null, -1);
                    }
                }
            }
        }, PING_WAIT);
    }

    /**
     * The socket is opened once, with a reader thread bound to it that stops when a receive fails.
     * A failed open returns null, and the next call tries again.
     */
    private synchronized DatagramSocket open() {
        if (socket != null) {
            return socket;
        }
        try {
            final DatagramSocket sock = new DatagramSocket();
            socket = sock;
            Thread reader = new Thread("utn_reader") {
                @Override
                public void run() {
                    read(sock);
                }
            };
            reader.setDaemon(true);
            reader.start();
            return sock;
        } catch (IOException e) {
            return null;
        }
    }

    private void read(DatagramSocket sock) {
        // One buffer is reused for every packet; the pong read and decode take what they need
        // before the next receive.
        byte[] buf = new byte[2048];
        while (!sock.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                sock.receive(p);
            } catch (IOException e) {
                return;
            }
            // A 5-byte packet starting with 2 is a pong. Its sequence finds the round's start
            // time, and unknown or late sequences are ignored.
            if (p.getLength() == 5 && buf[0] == PONG) {
                Object[] ping = pings.remove(ByteBuffer.wrap(buf, 1, 4).getInt());
                if (ping != null) {
                    onPingResult(p.getSocketAddress(), System.currentTimeMillis() - (Long) ping[1]);
                }
                continue;
            }
            ResponseBlock block = ResponseBlock.decode(ResponseBlock.TYPE_RESPONSE, buf, p.getLength());
            // Blocks that are not responses, or that belong to no waiting session, are dropped.
            final Session s = block == null ? null : sessions.get(block.requestId);
            if (s == null) {
                continue;
            }
            s.respChain.append(block);
            // The remove settles the session against its timeout and abort. The status becomes 4,
            // and dispatchDone runs through scheduleRun rather than on the reader thread.
            if (s.respChain.isFinished() && sessions.remove(block.requestId) != null) {
                s.status = 4;
                scheduleRun(new Runnable() {
                    @Override
                    public void run() {
                        dispatchDone(s);
                    }
                }, 0);
            }
        }
    }
}
