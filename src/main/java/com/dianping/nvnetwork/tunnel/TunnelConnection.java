/*
 * Declares what a tunnel connection does: it holds a socket and a model, sends requests, pings and
 * tracks round-trip time, registers, load balances and links back to its Tunnel.
 */
package com.dianping.nvnetwork.tunnel;

import android.os.Message;

import java.net.Socket;

public interface TunnelConnection {
    /**
     * Interface fields are implicitly final, so these ping result codes are constants.
     */
    public static int SUCCESS_PING = 1;
    public static int FAIL_PING = 2;
    public Object getModel();

    public void setModel(Object model);

    public void send(TunnelRequest req) throws Exception;

    public void notifyConnectionMessage(Message msg);

    public void init();

    public Socket getSocket();

    public void setSocket(Socket socket);

    public void ping() throws Exception;

    public void startPing();

    public int rtt();

    public void close();

    public long getLastPingSendTime();

    public long getLastPingRespTime();

    public void register() throws Exception;

    public void loadbalance() throws Exception;

    public void setTunnel(Tunnel tunnel);
}
