/*
 * Sends a pass-through payload to a service by putting the service id, uid and payload into a
 * PTransUp that is marshalled onto the login link. When the link is down, nothing is sent, queued
 * or retried; only an error is logged.
 */
package com.sankuai.xm.login.task;

import com.sankuai.xm.login.LoginMgr;
import com.sankuai.xm.login.proto.PTransUp;
import com.sankuai.xm.protobase.ProtoLog;

/**
 * 发送透传协议
 */
public class SendTransTask extends BaseTask {
    private LoginMgr mLoginMgr = null;
    private short mSvid = 0;
    private long mUid = 0L;
    private byte[] mBuffer = null;
    public SendTransTask(LoginMgr mgr, short svid, long uid, byte[] msg) {
        super("SendTransTask");

        mLoginMgr = mgr;
        mSvid = svid;
        mUid = uid;
        mBuffer = msg;
    }

    @Override
    public void run() {
        super.run();

        if (!mLoginMgr.getLoginLink().isConnected()) {
            ProtoLog.error("SendTransTask.run, not connected yet.");
        } else {
            PTransUp req = new PTransUp();
            req.svid = mSvid;
            req.uid = mUid;
            req.buf = mBuffer;
            mLoginMgr.getLoginLink().send(req.marshall());
        }
    }
}
