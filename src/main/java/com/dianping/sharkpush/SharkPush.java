package com.dianping.sharkpush;

/**
 * The app's entry to pushed commands: registerPush hands a command and its callback to
 * SharkPushService, which registers the command with the push server once its login is through
 * and calls the callback for each message pushed under it.
 */
public class SharkPush {

    /** Registers a per-user command whose callback runs on the main thread. */
    public static void registerPush(String cmd, SharkPushRequest.PushCallback callback) {
        registerPush(cmd, false, true, callback);
    }

    /** A registration with no timeout: it stays until the app ends, and takes every push. */
    public static void registerPush(String cmd, boolean globalCmd, boolean callbackOnMainThread,
                                    SharkPushRequest.PushCallback callback) {
        SharkPushClient.init();
        SharkPushService.instance().registerPush(new SharkPushRequest(cmd, globalCmd, callbackOnMainThread, 0, callback));
    }

    /** The push tunnel's state: 10000 when it is up, -10000 when it is not. */
    public static int tunnelStatus() {
        return PushConnection.tunnelStatus();
    }

    public static boolean isSharkPushReady() {
        return tunnelStatus() == SharkPushTunnel.TUNNEL_STATUS_CONNECTED;
    }
}
