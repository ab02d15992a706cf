package com.dianping.sharkpush;

import android.content.Context;

import com.dianping.networklog.NetworkLog;

import dianping.com.nvlinker.NVLinker;

/**
 * The dedicated push channel of SharkPushClient: start opens the push tunnel (SharkPushTunnel,
 * which connects when SharkPushService asks it to), starts SharkPushService, which logs in over
 * the tunnel and reads the pushed messages from it, and subscribes the commands that the linked
 * modules register with NVLinker.
 */
public class PushConnection {

    private static volatile SharkPushTunnel tunnel;

    private final Context context;

    public PushConnection(Context context) {
        this.context = context;
    }

    public void start() {
        synchronized (PushConnection.class) {
            if (tunnel == null) {
                tunnel = new SharkPushTunnel(context);
            }
        }
        SharkPushService.instance();
        // the linked modules' commands (Luban's luban_data_change ...) come in through the client
        NVLinker.setSharkPushRegistrar(new NVLinker.SharkPushRegistrar() {
            @Override
            public void register(String command) {
                SharkPushClient.registerCommand(command, new PushCommand.PushCallback() {
                    @Override
                    public void onReceive(String command, byte[] data) {
                        NVLinker.notifySharkPush(command, data);
                    }

                    @Override
                    public void onError(String command, int errorCode, String errorMsg) {
                        NetworkLog.log("sharkpush: linked command " + command + " error " + errorCode + " " + errorMsg, 11);
                    }
                });
            }
        });
    }

    public int getStatus() {
        return tunnelStatus();
    }

    /** The push tunnel's state: SharkPushTunnel.TUNNEL_STATUS_CONNECTED when it is up. */
    static int tunnelStatus() {
        SharkPushTunnel t = tunnel;
        return t == null ? SharkPushTunnel.TUNNEL_STATUS_DISCONNECT : t.tunnelStatus();
    }
}
