/*
 * Sends and receives UDP datagrams through a non-blocking DatagramChannel registered with the
 * shared selector. connect resolves the host, registers the channel for reads, binds it to one
 * peer and reports success at once, because UDP has no handshake. send, onRead and close then work
 * on that channel. Each failure closes the link with a sub-code for the callback: 9 for connect,
 * 10 for send and 8 for read.
 */
package com.sankuai.xm.login.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.login.ImLogger;

public class NetUdpLink extends NetLink {
    protected DatagramChannel channel = null;
    protected ByteBuffer readBuffer = null;

    static {
        PaladinResources.register("c3dc3778d92b2499c192c4c0ff9ce424");
    }

    public NetUdpLink(int linkId, Selector selector, LinkCallback callback) {
        super(linkId, selector, callback);
        try {
            channel = DatagramChannel.open();
            channel.configureBlocking(false);
        } catch (IOException e) {
            ImLogger.logException(e, "NetUdpLink::NetUdpLink:: exception: " + e.getMessage());
        }
        // 64 KB holds any UDP datagram, whose IPv4 payload cannot exceed 65507 bytes, so one read
        // takes a whole packet; little-endian order applies to multi-byte reads from the buffer.
        readBuffer = ByteBuffer.allocate(64 * 1024);
        readBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }
    @Override
    public void connect(String host, int port) {
        ImLogger.logError("NetUdpLink::connect:: link id=" + linkId);
        try {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(host), port);
            // Registering before connecting lets the selector report reads from the start, and the
            // attachment ties the selection key back to this link.
            channel.register(selector, SelectionKey.OP_READ);
            channel.keyFor(selector).attach(this);
            // For a datagram channel, connect only fixes the peer address, so onConnected can be
            // called straight after it.
            channel.connect(address);
            onConnected();
        } catch (Exception e) {
            ImLogger.logException(e, "NetUdpLink::connect:: exception=" + e.getMessage());
            close(true, 9);
        }
    }
    @Override
    public void send(String tag, byte[] packet, int offset, int length) {
        try {
            // On a non-blocking datagram channel, write sends the whole slice as one datagram or
            // nothing; a zero result does not close the link.
            long len = channel.write(ByteBuffer.wrap(packet, offset, length));
            if (len < 0) {
                close(true, 10);
                return;
            }
        } catch (Exception e) {
            ImLogger.logException(e, "NetUdpLink::send:: exception=" + e.getMessage());
            close(true, 10);
        }
    }
    @Override
    public void close(boolean force,  int subCode) {
        ImLogger.logError("NetUdpLink::close:: link id=" + linkId);
        try {
            if (channel.isOpen()) {
                channel.close();
            }
            // Only forced closes notify the callback, passing the caller's sub-code and 0 as the
            // third value.
            if (force) {
                callback.onLinkClosed(linkId, subCode, 0);
            }
        } catch (Exception e) {
            ImLogger.logException(e, "NetUdpLink::close:: exception=" + e.getMessage());
        }
    }
    @Override
    public void onRead() {
        // A datagram channel allows read only once it is connected, so reads before connect are
        // skipped.
        if (!channel.isConnected()) {
            ImLogger.logError("NetUdpLink::onRead:: mChannel is not connected.");
            return;
        }
        try {
            readBuffer.clear();
            int len = channel.read(readBuffer);
            if (len == -1) {
                ImLogger.logError("NetUdpLink::onRead:: len == -1");
                close(true, 8);
                return;
            }
            // After flip, the buffer covers just the bytes received, starting at position 0, for
            // the code that consumes them.
            readBuffer.flip();
        } catch (Exception e) {
            ImLogger.logException(e, "NetUdpLink::onRead:: exception=" + e.getMessage());
            close(true, 8);
        }
    }
    @Override
    public void onConnected() {
        ImLogger.logError("NetUdpLink::onConnected:: link id=" + linkId);
        // Reports the link as connected, with 0 as the second value.
        callback.onLinkConnected(linkId, 0);
    }
}
