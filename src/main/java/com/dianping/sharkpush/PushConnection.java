package com.dianping.sharkpush;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobal;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The long connection that pushed messages arrive on. It connects to the push server set by the
 * debug tunnel address (NVGlobal.debugTunnelAddress); each message is the command name (2-byte
 * length, UTF-8) and its data (4-byte length). With no server set it stays closed, and pushes do
 * not arrive.
 */
public class PushConnection {

    private final Context context;
    private volatile Socket socket;
    private volatile boolean started;

    public PushConnection(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                connectAndRead();
            }
        }, "sharkpush-connection");
        t.setDaemon(true);
        t.start();
    }

    public int getStatus() {
        return PushService.getInstance().getStatus();
    }

    private void connectAndRead() {
        String ip = NVGlobal.debugTunnelIp();
        int port = NVGlobal.debugTunnelPort();
        if (ip == null || port <= 0) {
            PushService.getInstance().setStatus(PushService.STATUS_CLOSED);
            return;
        }
        PushService.getInstance().setStatus(PushService.STATUS_CONNECTING);
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), 10000);
            socket = s;
            PushService.getInstance().setStatus(PushService.STATUS_CONNECTED);
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] name = new byte[in.readUnsignedShort()];
                in.readFully(name);
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                PushService.getInstance().dispatch(new String(name, StandardCharsets.UTF_8), data);
            }
        } catch (IOException e) {
            // the server went away or was never there
        } finally {
            close();
            PushService.getInstance().setStatus(PushService.STATUS_CLOSED);
        }
    }

    private void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }
}
