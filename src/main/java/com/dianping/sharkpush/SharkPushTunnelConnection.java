/*
 * Wraps one push socket to a given address for SharkPushTunnel. Inbound 151 frames go out as
 * WRITE_INNER_SHARK notifications, and bus 150 payloads are written as 150 frames. A 30-second
 * heartbeat runs on the tunnel's handler, and a close stops it and reports the break.
 */
package com.dianping.sharkpush;

import android.os.Message;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel2.BaseTunnelConnection;
import com.dianping.nvnetwork.util.Log;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicReference;

public class SharkPushTunnelConnection extends BaseTunnelConnection{
    private SharkPushTunnel tunnel;

    /**
     * Set once by compareAndSet; a non-null value means the heartbeat and CONNECT notice were
     * already started.
     */
    private AtomicReference<Runnable> heartbeatRunnableRef = new AtomicReference<>();
    private static final int DEFAULT_HEARTBEAT_TIME_INTERVAL = 30*1000;//检查长链接心跳 30秒

    public SharkPushTunnelConnection(SharkPushTunnel tunnel, SocketAddress socketAddress){
        super(socketAddress);
        this.tunnel = tunnel;
    }

    @Override
    protected void handlerDataPacketProtocol(SecureProtocolData protocolData) throws Exception {
        super.handlerDataPacketProtocol(protocolData);
        // Only flag 151 is forwarded to the tunnel; other flags are only logged.
        if (protocolData.flag == 151){
            Message innerMsg = new Message();
            innerMsg.what = SharkPushTunnel.WRITE_INNER_SHARK;
            innerMsg.obj = protocolData.array;
            tunnel.postNotifyMessage(SharkPushTunnelConnection.this, innerMsg);
        } else {
            Log.d("unsupported tunnel type " + protocolData.flag);
        }
    }

    @Override
    public void notifyConnectionStartWork() {
        super.notifyConnectionStartWork();
        if (heartbeatRunnableRef.get() != null){
            return;
        }
        Runnable heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                // Reschedules before pinging, so the chain keeps running until connectionClosed
                // removes it.
                tunnel.scheduleRun(this, DEFAULT_HEARTBEAT_TIME_INTERVAL);
                try {
                    if (checkNeedPing(DEFAULT_HEARTBEAT_TIME_INTERVAL)){
                        try {
                            ping();
                        } catch (Exception e) {
                            // A failed ping, or an IOException from checkNeedPing, closes the
                            // connection.
                            closeConnection();
                        }
                    }
                } catch (IOException e) {
                    closeConnection();
                }
            }
        };
        // Only the call that installs the heartbeat posts CONNECT, so repeated start calls notify
        // once.
        if (heartbeatRunnableRef.compareAndSet(null, heartbeatRunnable)){
            Message innerMsg = new Message();
            innerMsg.what = SharkPushTunnel.CONNECT_INNER_SHARK;
            tunnel.postNotifyMessage(SharkPushTunnelConnection.this, innerMsg);
            tunnel.scheduleRun(heartbeatRunnable, DEFAULT_HEARTBEAT_TIME_INTERVAL);
        }
    }

    @Override
    protected void connectionClosed() {
        super.connectionClosed();
        Runnable heartbeatRunnable = heartbeatRunnableRef.get();
        if (heartbeatRunnable != null){
            tunnel.unscheduleRun(heartbeatRunnable);
        }
        // DISCONNECT is posted before postBroke because postNotifyMessage ignores connections that
        // are no longer current.
        Message innerMsg = new Message();
        innerMsg.what = SharkPushTunnel.DISCONNECT_INNER_SHARK;
        tunnel.postNotifyMessage(SharkPushTunnelConnection.this, innerMsg);
        tunnel.postBroke(SharkPushTunnelConnection.this);
    }

    @Override
    protected void scheduleRun(Runnable r, long delay) {
        tunnel.scheduleRun(r, delay);
    }

    @Override
    protected void unscheduleRun(Runnable r) {
        tunnel.unscheduleRun(r);
    }

    public void notifyConnectionMessage(Message msg) {
        // Accepts only what 150; anything else, or null, is dropped.
        if (null == msg || msg.what != 150) {
            return;
        }

        boolean isPassed = true;
        SecureProtocolData protocolData = new SecureProtocolData();
        try{
            // A payload that is not a byte array fails the cast, and nothing is written.
            byte[] array = (byte[]) msg.obj;
            protocolData.flag = 150;
            protocolData.isSecure = isPassEncrypt();
            protocolData.source= array;
        }catch (Exception e){
            e.printStackTrace();
            isPassed = false;
        }

        if (isPassed){
            try {
                write(protocolData);
            } catch (IOException e) {
                // A write failure closes the connection, which in turn reports the break to the
                // tunnel.
                closeConnection();
                e.printStackTrace();
            }
        }
    }
}
