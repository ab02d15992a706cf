/*
 * Keeps the state of one tunnel connection shared between the NIOSelectorHelper thread and its
 * callers. connect registers for OP_CONNECT and may schedule a timeout; connectSuccess or
 * connectFailed follows when the selector finishes, and whichever of these, the timeout or
 * closeConnection reports first clears the listener, so it hears at most once. Reads append to a
 * buffer until whole frames are present; writes go through the secure manager and SecureProtocol
 * before reaching the channel. closeConnection does its work only on the first call. Ping
 * timestamps feed both checkNeedPing and getFakeRtt.
 */
package com.dianping.nvnetwork.tunnel2;

import android.os.Message;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;
import com.dianping.nvnetwork.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * One non-blocking tunnel connection to an address, driven by the NIOSelectorHelper thread. It
 * speaks the secure protocol (SecureProtocol frames, keys from the tunnel's SocketSecureManager):
 * incoming frames are collected until whole, decrypted when secure, key packets go to the
 * manager, pongs are timed, and every other packet goes to handlerDataPacketProtocol.
 * connect() reports once to its listener: success, failure or timeout.
 */
public abstract class BaseTunnelConnection {

    public interface ConnectListener<T extends BaseTunnelConnection> {
        void connectSuccess(T connection, int code);

        void connectFailed(T connection, int code, Object error);
    }

    /**
     * Codes passed to the listener; CODE_FAILED also covers a close that comes before the connect
     * finished.
     */
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_FAILED = -1;
    public static final int CODE_TIMEOUT = -2;

    private final SocketAddress address;
    protected final SocketSecureManager secureManager = SocketSecureManager.newInstance();
    private final SecureProtocol protocol = new SecureProtocol() {
        @Override
        public boolean loggable() {
            return Log.isLoggable(android.util.Log.DEBUG);
        }

        @Override
        public void log(String str) {
            Log.d("tunnel2", BaseTunnelConnection.this + " " + str);
        }
    };
    /**
     * Bytes read but not yet consumed as whole frames; a partial frame waits here until later
     * reads complete it.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Reused for every read and cleared after each copy into received.
     */
    private final ByteBuffer readBuffer = ByteBuffer.allocate(8192);
    private SocketChannel channel;
    private ConnectListener listener;
    private Runnable connectTimeout;
    private volatile boolean connected;
    private volatile boolean closed;
    private long connectStart;
    /**
     * -1 means not yet measured, here and in pingRtt; getFakeRtt relies on that.
     */
    private volatile int connectRtt = -1;
    /**
     * Compared with lastPingRespTime: a send newer than the last response means a ping is still
     * waiting for its pong.
     */
    private volatile long lastPingSendTime;
    private volatile long lastPingRespTime;
    private volatile int pingRtt = -1;

    /**
     * The secure manager's view of this connection: its writes go through write, so key packets
     * are framed like any other, and a failed write closes the connection.
     */
    private final SocketSecureCell cell = new SocketSecureCell() {
        @Override
        public boolean writeSecure(SecureProtocolData data) {
            try {
                write(data);
                return true;
            } catch (IOException e) {
                closeConnection();
                return false;
            }
        }

        @Override
        public void readSecure(SocketSecureCell cell) {
        }

        @Override
        public void notifyMessage(Message msg) {
        }

        @Override
        public boolean isSocketConnected() {
            return connected && !closed;
        }

        @Override
        public InetAddress getSecureSocketAddress() {
            SocketChannel c = channel;
            Socket s = c == null ? null : c.socket();
            return s == null ? null : s.getLocalAddress();
        }
    };

    public BaseTunnelConnection(SocketAddress address) {
        this.address = address;
    }

    protected abstract void scheduleRun(Runnable r, long delay);

    protected abstract void unscheduleRun(Runnable r);

    public SocketAddress getAddress() {
        return address;
    }

    public String getAddressIp() {
        if (address instanceof InetSocketAddress) {
            InetSocketAddress a = (InetSocketAddress) address;
            // An unresolved address has no InetAddress, so its host string is returned instead.
            return a.getAddress() != null ? a.getAddress().getHostAddress() : a.getHostString();
        }
        return String.valueOf(address);
    }

    /** The last ping's round trip, else the connect time, in ms; Integer.MAX_VALUE while unknown. */
    public int getFakeRtt() {
        // With connectRtt 120 and no pong yet this gives 120; once a pong arrives 40 ms after its
        // ping, 40.
        if (pingRtt >= 0) {
            return pingRtt;
        }
        return connectRtt >= 0 ? connectRtt : Integer.MAX_VALUE;
    }

    public long getLastPingSendTime() {
        return lastPingSendTime;
    }

    public long getLastPingRespTime() {
        return lastPingRespTime;
    }

    /** The socket of the channel, or null before connect. */
    public Socket getSocket() {
        SocketChannel c = channel;
        return c == null ? null : c.socket();
    }

    public boolean isConnected() {
        return connected && !closed;
    }

    /** Whether packets that may be encrypted are sent encrypted. */
    public boolean isPassEncrypt() {
        return true;
    }

    public <T extends BaseTunnelConnection> void connect(int timeout, ConnectListener<T> listener) {
        // The listener is set before the channel is registered, so a result from the selector
        // finds it.
        this.listener = listener;
        connectStart = System.currentTimeMillis();
        try {
            channel = NIOSelectorHelper.selectorHelper().connect(this);
            NIOSelectorHelper.selectorHelper().registerKeyToSelector(channel, SelectionKey.OP_CONNECT, this);
        } catch (IOException e) {
            connectFailed(e);
            return;
        }
        if (timeout > 0) {
            connectTimeout = new Runnable() {
                @Override
                public void run() {
                    // A connect that already finished or closed ignores the timer; otherwise
                    // CODE_TIMEOUT is reported first, so closeConnection's own report finds the
                    // listener gone.
                    if (!connected && !closed) {
                        report(false, CODE_TIMEOUT, new IOException("connect timeout"));
                        closeConnection();
                    }
                }
            };
            scheduleRun(connectTimeout, timeout);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void report(boolean success, int code, Object error) {
        // Taking and clearing the listener under the lock lets only the first report reach it;
        // later calls only cancel the timer.
        ConnectListener l = listener;
        listener = null;
        if (connectTimeout != null) {
            unscheduleRun(connectTimeout);
        }
        if (l == null) {
            return;
        }
        if (success) {
            l.connectSuccess(this, code);
        } else {
            l.connectFailed(this, code, error);
        }
    }

    /** The selector finished the connect. */
    void connectSuccess() {
        // A timeout or close may have come first; the channel is then closed and must not be set
        // up for reading.
        if (closed) {
            return;
        }
        connected = true;
        // Measured from the start of connect(), so it includes the time spent registering the
        // channel.
        connectRtt = (int) (System.currentTimeMillis() - connectStart);
        try {
            NIOSelectorHelper.selectorHelper().registerKeyToSelector(channel, SelectionKey.OP_READ, this);
        } catch (IOException e) {
            connectFailed(e);
            return;
        }
        // Added before the listener hears of success, so the manager can write through this
        // connection right away.
        secureManager.addSocketSecureHandler(cell);
        report(true, CODE_SUCCESS, null);
    }

    void connectFailed(Exception e) {
        report(false, CODE_FAILED, e);
        closeConnection();
    }

    /** The connection is taken into use: the session key is asked for when none is held. */
    public void notifyConnectionStartWork() {
        // init runs only when encryption is wanted and no session key is held yet.
        if (isPassEncrypt() && !secureManager.isEncrypted()) {
            secureManager.init();
        }
    }

    /**
     * Whether a ping is due. A ping unanswered for longer than the interval means the connection
     * is dead (IOException).
     */
    protected boolean checkNeedPing(int interval) throws IOException {
        long now = System.currentTimeMillis();
        // With interval 30000 and a ping sent at 1000 but no pong, the 31000 ms gap at 32000
        // throws; until then false is returned so no second ping goes out.
        if (lastPingSendTime > lastPingRespTime) {
            if (now - lastPingSendTime > interval) {
                throw new IOException("ping timeout");
            }
            return false;
        }
        // Also true before the first ping, when both times are still 0.
        return true;
    }

    public void ping() throws Exception {
        // Set before writing, so a pong that arrives quickly is still measured against this send.
        lastPingSendTime = System.currentTimeMillis();
        SecureProtocolData data = new SecureProtocolData();
        data.flag = SecureProtocol.DataPacketType.HEARTBEAT.getType();
        write(data);
    }

    public void write(SecureProtocolData data) throws IOException {
        SocketChannel c = channel;
        if (c == null || closed) {
            throw new IOException("connection closed");
        }
        // The secure manager prepares the packet first; its flag, payload, array and isSecure are
        // read only afterwards.
        secureManager.createProtocolData(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Framed into memory first so the whole frame is pushed to the channel as one buffer.
        protocol.write(out, data.flag, data.payload, data.array, data.isSecure, data.totalLength, data.noSecureLength);
        ByteBuffer buffer = ByteBuffer.wrap(out.toByteArray());
        // The lock keeps frames from concurrent writers from interleaving; a non-blocking write
        // may take part of the buffer or none of it, hence the loop.
        synchronized (this) {
            // Gives up after 10 seconds in which the socket has not taken every byte.
            long end = System.currentTimeMillis() + 10000;
            while (buffer.hasRemaining()) {
                if (c.write(buffer) == 0) {
                    if (System.currentTimeMillis() > end) {
                        throw new IOException("write timeout");
                    }
                    Thread.yield();
                }
            }
        }
    }

    /** The selector saw data: read it, handle every whole frame, and wait for more. */
    void processReadEvent() {
        try {
            int n;
            // Reads until the channel has nothing more (0) or is at its end (-1); n keeps that
            // last result for the check below.
            while ((n = channel.read(readBuffer)) > 0) {
                received.write(readBuffer.array(), 0, n);
                readBuffer.clear();
            }
            readBuffer.clear();
            // Frames already received are handled before an end of stream closes the connection.
            handleFrames();
            if (n < 0) {
                closeConnection();
                return;
            }
            // Registers for reads again to wait for further data.
            NIOSelectorHelper.selectorHelper().registerKeyToSelector(channel, SelectionKey.OP_READ, this);
        } catch (Exception e) {
            Log.w("tunnel2", "read failed: " + e);
            closeConnection();
        }
    }

    private void handleFrames() throws Exception {
        byte[] data = received.toByteArray();
        int pos = 0;
        while (pos < data.length) {
            int size;
            // Only the first byte of each frame is checked: 0 is a one-byte heartbeat, the marker
            // starts a 9-byte header whose bytes 5 to 8 hold the big-endian length.
            if (data[pos] == 0) {
                size = 1;
            } else if ((data[pos] & 0xff) == SecureProtocol.MARKER) {
                if (data.length - pos < 9) {
                    // The header is incomplete, so the bytes wait for the next read.
                    break;
                }
                int len = ((data[pos + 5] & 0xff) << 24) | ((data[pos + 6] & 0xff) << 16)
                        | ((data[pos + 7] & 0xff) << 8) | (data[pos + 8] & 0xff);
                if (len < 2 || len > SecureProtocol.MAX_LENGTH) {
                    throw new IOException("bad frame length " + len);
                }
                // A length of 14 gives a 23-byte frame; with only 20 bytes buffered the loop stops
                // and waits.
                size = 9 + len;
                if (data.length - pos < size) {
                    break;
                }
            } else {
                throw new IOException("bad frame marker");
            }
            // Each frame is parsed from its own slice, so read cannot run past it into the next
            // frame.
            SecureProtocolData packet = protocol.read(new ByteArrayInputStream(data, pos, size));
            pos += size;
            handlePacket(packet);
        }
        // Keeps only the unconsumed tail, so the next read continues a partial frame.
        received.reset();
        received.write(data, pos, data.length - pos);
    }

    private void handlePacket(SecureProtocolData packet) throws Exception {
        // Flag 0 is a pong; its round trip is measured against the last ping sent.
        if (packet.flag == 0) {
            lastPingRespTime = System.currentTimeMillis();
            pingRtt = (int) (lastPingRespTime - lastPingSendTime);
            return;
        }
        // A secure packet names its key through "t" and "b" in the plain JSON, and its body is
        // decrypted with that key before either handler below sees it.
        if (packet.isSecure && !SecureTools.isEmpty(packet.payload)) {
            JSONObject plain = new JSONObject(packet.payload);
            String b = plain.optString("b");
            String t = plain.optString("t");
            if (!SecureTools.isEmpty(b) && !SecureTools.isEmpty(t)) {
                String key = secureManager.getB2keyByB2(t, b);
                if (SecureTools.isEmpty(key)) {
                    // A packet whose key is unknown cannot be read; the exception ends in
                    // closeConnection.
                    throw new IOException("no key for packet");
                }
                packet.array = secureManager.decryptData(packet.array, key);
            }
        }
        if (SecureProtocol.DataPacketType.isSecureProtocol(packet.flag)) {
            // Key packets carry their flag in encryptFlag as well before the manager handles them.
            packet.encryptFlag = packet.flag;
            secureManager.handlerSecureProtocol(cell, packet);
        } else {
            handlerDataPacketProtocol(packet);
        }
    }

    /** A packet that is not a key packet or a pong. */
    protected void handlerDataPacketProtocol(SecureProtocolData protocolData) throws Exception {
    }

    public void closeConnection() {
        // Check and set under the lock, so only one caller goes on to close.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        // The manager stops writing through this connection before the channel closes.
        secureManager.removeSocketSecureHandler(cell);
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        // Reaches the listener only if connect had not reported yet.
        report(false, CODE_FAILED, new IOException("closed"));
        connectionClosed();
    }

    /** The connection closed (once). */
    protected void connectionClosed() {
    }

    @Override
    public String toString() {
        return String.valueOf(address);
    }
}
