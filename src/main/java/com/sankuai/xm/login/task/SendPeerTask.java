/*
 * Sends a peer-to-peer pass-through packet by wrapping the payload in a PTransP2P with the from
 * and to ids and sending it on the login link.
 */
package com.sankuai.xm.login.task;

import com.sankuai.xm.login.LoginMgr;
import com.sankuai.xm.login.proto.PTransP2P;
import com.sankuai.xm.protobase.ProtoLog;

/**
 * 发送P2P透传协议
 */
public class SendPeerTask extends BaseTask {
    private LoginMgr mLoginMgr = null;
    private int mFrom = 0;
    private int mTo = 0;
    private byte[] mBuffer = null;

    public SendPeerTask(LoginMgr mgr, int from, int to, byte[] msg) {
        super("SendPeerTask");

        mLoginMgr = mgr;
        mFrom = from;
        mTo = to;
        mBuffer = msg;
    }

    @Override
    public void run() {
        super.run();

        // When the link is down the packet is logged and dropped. Nothing queues or retries it.
        if (!mLoginMgr.getLoginLink().isConnected()) {
            ProtoLog.error("SendPeerTask.run, not connected yet.");
        } else {
            ProtoLog.log("SendPeerTask.run");
            PTransP2P req = new PTransP2P();
            req.from = mFrom;
            req.to = mTo;
            req.buf = mBuffer;
            mLoginMgr.getLoginLink().send(req.marshall());
        }
    }
}
