/*
 * Sends an already-marshalled packet as-is on the login link, without wrapping it. If the link is
 * not connected, the packet is logged and dropped.
 */
package com.sankuai.xm.login.task;

import com.sankuai.xm.login.LoginMgr;
import com.sankuai.xm.protobase.ProtoLog;

/**
 * 发送协议
 */
public class SendTask extends BaseTask {
    private LoginMgr mLoginMgr = null;
    private byte[] mBuffer = null;
    public SendTask(LoginMgr mgr, byte[] msg) {
        super("SendTask");

        mLoginMgr = mgr;
        mBuffer = msg;
    }

    @Override
    public void run() {
        super.run();

        if (!mLoginMgr.getLoginLink().isConnected()) {
            ProtoLog.error("SendTask.run, not connected yet.");
        } else {
            mLoginMgr.getLoginLink().send(mBuffer);
        }
    }
}
