package com.dianping.sharkpush;

import dianping.com.nvlinker.stub.ISharkPushReceiver;

/**
 * A registration for a pushed command: its name, whether it is global (not tied to the signed-in
 * user), whether its callback runs on the main thread, how long the registration waits to be
 * acknowledged, and the callback.
 */
public class SharkPushRequest {

    /** Receives the command's pushed data, or its error. */
    public interface PushCallback extends ISharkPushReceiver {
        @Override
        void onReceive(String command, byte[] data);

        @Override
        void onError(String command, int errorCode, String errorMsg);
    }

    private final String cmd;
    private final boolean globalCmd;
    private final boolean callbackOnMainThread;
    private final long timeout;
    private final ISharkPushReceiver callback;

    public SharkPushRequest(String cmd, boolean globalCmd, boolean callbackOnMainThread, long timeout, ISharkPushReceiver callback) {
        this.cmd = cmd;
        this.globalCmd = globalCmd;
        this.callbackOnMainThread = callbackOnMainThread;
        this.timeout = timeout;
        this.callback = callback;
    }

    public String cmd() {
        return cmd;
    }

    public boolean globalCmd() {
        return globalCmd;
    }

    public boolean callbackOnMainThread() {
        return callbackOnMainThread;
    }

    public long timeout() {
        return timeout;
    }

    public ISharkPushReceiver callback() {
        return callback;
    }
}
