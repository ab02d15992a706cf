/*
 * Socket state lives in four flags. opened stops a second open; connected and started mark a live
 * socket, with started set only once the subclass's setup hook has returned; closed is final. Flag
 * changes that waiters depend on happen under stateLock, followed by notifyAll, and awaitReady
 * blocks on that lock. An open that gets past its guard reports either failure or success to
 * listeners, and close reports to them only for a socket that had connected.
 */
package com.dianping.nvtunnelkit.nio;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvtunnelkit.conn.Connection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.ConnectionListener;
import com.dianping.nvtunnelkit.conn.ResultCallback;
import com.dianping.nvtunnelkit.logger.TunnelLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One socket to one address. open() connects (blocking, up to the config's connect timeout), runs
 * onSocketConnectSuccess, then a reader thread calls onParseData while the socket is open; the
 * subclass reads with read(ByteBuffer) and hands each decoded message to onDataReceived, which
 * passes it to the result callback. A channel is opened once: a closed one is replaced, not
 * reopened.
 */
public abstract class ConnectionChannel<W, R> implements Connection<W, R> {

    private static final String TAG = "NvTunnelKit/ConnectionChannel";

    /** Frames SecureProtocolData packets for the socket. */
    private static final SecureProtocol FRAMER = new SecureProtocol() {
        @Override
        public boolean loggable() {
            return false;
        }

        @Override
        public void log(String str) {
        }
    };

    private final ConnectionConfig config;
    private final SocketAddress address;
    /**
     * Copy-on-write so open and close can walk the list while other threads add listeners.
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final Object stateLock = new Object();
    private volatile SocketChannel channel;
    private volatile ResultCallback<R> resultCallback;
    /**
     * Read and written only under stateLock, so it needs no volatile.
     */
    private boolean opened;
    private volatile boolean connected;
    private volatile boolean started;
    private volatile boolean closed;

    public ConnectionChannel(ConnectionConfig config, SocketAddress address) {
        this.config = config;
        this.address = address;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        this.resultCallback = callback;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void open() throws IOException {
        synchronized (stateLock) {
            // A second open, or one after close, returns with no error and no listener call, so a
            // channel connects at most once.
            if (opened || closed) {
                return;
            }
            opened = true;
        }
        onSocketConnecting();
        try {
            SocketChannel ch = SocketChannel.open();
            // Stored before connecting so closeSocket, called from close() on another thread, can
            // reach the socket while connect blocks.
            channel = ch;
            // Floor of 1 ms: Socket.connect treats 0 as no timeout and rejects a negative one.
            ch.socket().connect(address, (int) Math.max(1, config.getConnectTimeout()));
            ch.socket().setTcpNoDelay(true);
            // A close() during connect turns into a failure here instead of a started socket.
            if (closed) {
                throw new IOException("closed while connecting");
            }
            connected = true;
            onSocketConnectSuccess();
        } catch (IOException | RuntimeException e) {
            TunnelLogger.info(TAG, "connect failed: " + address, e);
            connected = false;
            synchronized (stateLock) {
                // Marks the channel closed for good and wakes awaitReady callers, who then return
                // false.
                closed = true;
                stateLock.notifyAll();
            }
            closeSocket();
            for (ConnectionListener l : listeners) {
                l.onConnectFailed(this, e);
            }
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        synchronized (stateLock) {
            started = true;
            stateLock.notifyAll();
        }
        // If onParseData returns without blocking, the loop calls it again at once; the loop stops
        // when close clears the state.
        Thread reader = new Thread("tunnel_read_" + address) {
            @Override
            public void run() {
                while (isConnected()) {
                    onParseData();
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        for (ConnectionListener l : listeners) {
            l.onConnectSuccess(this);
        }
    }

    @Override
    public boolean awaitReady(long timeout) throws IOException {
        // A deadline rather than a fixed wait: e.g. timeout 500 ms, woken at 200 ms with nothing
        // changed, waits only 300 ms more. A timeout of 0 or less returns the current state at
        // once.
        long end = System.currentTimeMillis() + timeout;
        synchronized (stateLock) {
            while (!started && !closed) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    stateLock.wait(left);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return started && !closed;
        }
    }

    public boolean isStarted() {
        return started && !closed;
    }

    @Override
    public boolean isConnected() {
        return connected && !closed;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public ConnectionConfig getConfig() {
        return config;
    }

    @Override
    public SocketAddress getRemoteAddress() {
        return address;
    }

    public SocketAddress getAddress() {
        return address;
    }

    public SocketAddress getSocketAddress() {
        return address;
    }

    /**
     * Writes one message to the socket: a ByteBuffer as it is, a SecureProtocolData as its frame
     * (a heartbeat as a single zero byte).
     */
    @Override
    public void write(W data) throws IOException {
        // Local copy of the volatile field so the check and the write use the same socket.
        SocketChannel ch = channel;
        if (ch == null || !isConnected()) {
            throw new IOException("connection is not connected: " + address);
        }
        ByteBuffer buffer;
        // A ByteBuffer is sent from its position to its limit and is left consumed.
        if (data instanceof ByteBuffer) {
            buffer = (ByteBuffer) data;
        } else if (data instanceof SecureProtocolData) {
            SecureProtocolData p = (SecureProtocolData) data;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FRAMER.write(out, p.flag, p.payload, p.array, p.isSecure, p.totalLength, p.noSecureLength);
            buffer = ByteBuffer.wrap(out.toByteArray());
        } else {
            throw new IOException("cannot write " + data);
        }
        // Locked on the socket so concurrent writers don't interleave; the loop covers writes that
        // send only part of the buffer.
        synchronized (ch) {
            while (buffer.hasRemaining()) {
                ch.write(buffer);
            }
        }
    }

    public int read(ByteBuffer buffer) throws IOException {
        SocketChannel ch = channel;
        if (ch == null) {
            // -1 before open, the same value SocketChannel.read gives at end of stream.
            return -1;
        }
        return ch.read(buffer);
    }

    /** The server's heartbeat (a single zero byte) came in. */
    public void onZeroByteRead() {
    }

    public void onReadFinished(boolean hasMore) {
    }

    public void onDataReceived(R data) {
        ResultCallback<R> callback = resultCallback;
        if (callback != null) {
            callback.onResult(data);
        }
    }

    @Override
    public void close() {
        boolean wasStarted;
        synchronized (stateLock) {
            if (closed) {
                return;
            }
            closed = true;
            // Taken from connected, so onConnectClosed fires only for a socket that finished
            // connecting; e.g. a close during connect is reported as onConnectFailed from open
            // instead.
            wasStarted = connected;
            stateLock.notifyAll();
        }
        // Cleared after the lock is released; both fields are volatile, so readers see the change.
        connected = false;
        started = false;
        closeSocket();
        if (wasStarted) {
            onSocketClosed();
            for (ConnectionListener l : listeners) {
                l.onConnectClosed(this);
            }
        }
    }

    public void closeConnection() {
        close();
    }

    /**
     * reset, release and closeConnection all end in close; none reopens the channel.
     */
    @Override
    public void reset() {
        close();
    }

    @Override
    public void release() {
        close();
    }

    private void closeSocket() {
        SocketChannel ch = channel;
        if (ch != null) {
            try {
                ch.close();
            } catch (IOException ignore) {
            }
        }
    }

    protected abstract void onSocketConnecting();

    protected abstract void onSocketConnectSuccess() throws IOException;

    protected abstract void onSocketClosed();

    protected abstract void onParseData();
}
