/*
 * Sends a pass-through payload to a platform destination id by wrapping it in PTransPlatDest and
 * sending it on the login link. When the link is down, the payload is logged and dropped.
 */
package com.sankuai.xm.login.task;

import com.sankuai.xm.login.LoginMgr;
import com.sankuai.xm.login.proto.PTransPlatDest;
import com.sankuai.xm.protobase.ProtoLog;

/**
 * 发送到平台透传协议
 */

public class SendTransDestTask extends BaseTask {
    private LoginMgr mLoginMgr = null;
    private long mDestid = 0L;
    private byte[] mBuffer = null;
    public SendTransDestTask(LoginMgr mgr, long dest, byte[] msg) {
        // The task name and the error log both read SendTransTask, so log lines from this task
        // look the same as those from SendTransTask.
        super("SendTransTask");

        mLoginMgr = mgr;
        mDestid = dest;
        mBuffer = msg;
    }

    @Override
    public void run() {
        super.run();

        if (!mLoginMgr.getLoginLink().isConnected()) {
            ProtoLog.error("SendTransTask.run, not connected yet.");
        } else {
            PTransPlatDest req = new PTransPlatDest();

            req.dest_id = mDestid;
            req.buf = mBuffer;
            mLoginMgr.getLoginLink().send(req.marshall());
        }
    }
}
