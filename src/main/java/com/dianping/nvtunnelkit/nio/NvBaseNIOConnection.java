/*
 * Runs a connection over a SocketChannel and handles its selector callbacks. connect opens the
 * channel, registers it for OP_CONNECT with this object as the callback, and then calls
 * onSocketChannelInit. onConnectSuccess sends a one-byte ping, schedules the subclass's
 * data-connect hook and reports success. Outgoing data goes through write, which also re-registers
 * read interest. Incoming data is handled by the subclass in parseReadDataFromChannel. realClose
 * notifies the subclass, then closes the channel and its socket.
 */
package com.dianping.nvtunnelkit.nio;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.NvBaseConnection;
import com.dianping.nvtunnelkit.debug.DebugEvent;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.logger.Logger;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public abstract class NvBaseNIOConnection<W, R> extends NvBaseConnection<W, R> implements NIOSelectorCallback {

    private static final String TAG = "NvTunnelKit/NvBaseNIOConnection";

    /**
     * Null until connect opens a channel, and stays null when the debug timeout event is consumed.
     */
    protected volatile SocketChannel mSocketChannel;

    public NvBaseNIOConnection(ConnectionConfig connConfig, SocketAddress connectAddress) {
        super(connConfig, connectAddress);
    }

    @Override
    public void connect(long timeoutMs) {
        super.connect(timeoutMs);
        try {
            //如果开启DEBUG，check绑定事件 连接超时事件，接下来不执行connect，模拟超时
            if (!DebugManager.getInstance().popPendingEvent(DebugEvent.EventType.CONNECTION_TIMEOUT)) {
                mSocketChannel = NIOSelectorHelper.selectorHelper().connect(getAddress());
                NIOSelectorHelper.selectorHelper().registerKeyToSelector(mSocketChannel, SelectionKey.OP_CONNECT, this);
            }
            // Runs even when the connect was skipped; a throw here also ends in sendConnectFailed.
            onSocketChannelInit();

        } catch (Throwable e) {
            Logger.shark(TAG, "open connection err.", e);
            sendConnectFailed(e);
        }
    }

    @Override
    public void ping() throws IOException {
        super.ping();
        // One zero byte; after flip, position is 0 and limit is 1, so write sends just that byte.
        ByteBuffer pingBuffer = ByteBuffer.allocate(1);
        pingBuffer.put((byte) 0);
        ((Buffer) pingBuffer).flip();
        write(pingBuffer);
    }

    @Override
    public void onDataRead() {

        // Data arriving after disconnect or close closes the connection instead of being parsed.
        if (!isConnected() || isClosed()) {
            close();
            return;
        }

        parseReadDataFromChannel();
    }

    protected abstract void parseReadDataFromChannel();

    public final void write(ByteBuffer buffer) throws IOException {
        // A write before connect, or after a skipped debug connect, closes the connection rather
        // than throwing.
        if (null == mSocketChannel) {
            Logger.shark(TAG, "write data socket channel is null do close, connected: " + isConnected());
            close();
            return;
        }

        mSocketChannel.write(buffer);
        //注册读事件，检查是否有数据返回
        registerOpReadKeyToSelector(false);
    }

    @Override
    public void onConnectSuccess() {
        Logger.d(TAG, "onConnectSuccess....");

        // In BLOCKING mode read interest is registered only here, because non-forced registrations
        // are ignored in that mode.
        if (getConnectionConfig().getReadMode() == ConnectionConfig.ReadMode.BLOCKING) {
            registerOpReadKeyToSelector(true);
        }
        try {
            // If the ping fails, neither the subclass hook nor sendConnectSuccess runs.
            ping();
        } catch (IOException e) {
            close();
            Logger.shark(TAG, "ping err.", e);
            return;
        }
        socketChannelConnectSuccess();
        sendConnectSuccess();
    }

    @Override
    public void onConnectFailed(Throwable e) {
        Logger.d(TAG, "onConnectFailed...., e: " + e.getMessage());
        sendConnectFailed(e);
    }

    @Override
    public void onReadable() {
        Logger.d(TAG, "onReadable....");
        sendDataReadable();
    }

    void socketChannelConnectSuccess() {
        scheduleRun(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IOException from the subclass hook closes the connection and is only
                    // logged.
                    onSocketDataConnectSuccess();
                } catch (IOException e) {
                    close();
                    Logger.shark(TAG, e);
                }
            }
        });

    }

    protected abstract void onSocketDataConnectSuccess() throws IOException;

    /**
     * forceRegister true registers in every mode; false registers only outside BLOCKING mode, so
     * write in BLOCKING mode adds nothing. Registration errors are logged, not thrown.
     */
    public void registerOpReadKeyToSelector(boolean forceRegister) {
        if (forceRegister ||
                getConnectionConfig().getReadMode() != ConnectionConfig.ReadMode.BLOCKING) {
            try {
                NIOSelectorHelper.selectorHelper().registerKeyToSelector(mSocketChannel, SelectionKey.OP_READ, this);
            } catch (Throwable e) {
                Logger.shark(TAG, e);
            }
        }
    }


    public int read(ByteBuffer buffer) throws IOException {
        if (null == mSocketChannel) {
            // -1 matches the end-of-stream value of SocketChannel.read, so a missing channel looks
            // like EOF to callers.
            return -1;
        }
        return mSocketChannel.read(buffer);
    }


    public boolean isSocketConnected() {
        return mSocketChannel != null && mSocketChannel.isConnected();
    }

    @Override
    protected void realClose() {
        // The subclass is notified while the channel is still open; if closing throws,
        // super.realClose is skipped and the error is only logged.
        onSocketChannelClosed();
        try {
            if (mSocketChannel != null) {
                mSocketChannel.close();
                mSocketChannel.socket().close();
            }
            super.realClose();
        } catch (Throwable e) {
            Logger.shark(TAG, "close -> err. ", e);
        }
    }

    protected abstract void onSocketChannelClosed();

    protected abstract void onSocketChannelInit();


}
