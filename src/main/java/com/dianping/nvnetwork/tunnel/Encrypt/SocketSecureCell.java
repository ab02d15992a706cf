/*
 * The manager sends its key request to the first cell whose isSocketConnected is true, through
 * writeSecure. A false result drops the pending exchange.
 */
package com.dianping.nvnetwork.tunnel.Encrypt;

import android.os.Message;

import java.net.InetAddress;

/**
 * A connection the SocketSecureManager negotiates keys over.
 */
public interface SocketSecureCell {
    boolean writeSecure(SecureProtocolData data);

    void readSecure(SocketSecureCell cell);

    void notifyMessage(Message msg);

    boolean isSocketConnected();

    InetAddress getSecureSocketAddress();
}
