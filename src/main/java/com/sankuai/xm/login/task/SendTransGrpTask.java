/*
 * Sends a payload to a group over the login link by packing the uid, group id and payload into a
 * PTransUpGrp and marshalling it. When the link is not connected, the payload is logged and
 * dropped, using the same log text as SendTransTask.
 */
package com.sankuai.xm.login.task;

import com.sankuai.xm.login.LoginMgr;
import com.sankuai.xm.login.proto.PTransUpGrp;
import com.sankuai.xm.protobase.ProtoLog;

/**
 * 广播给群成员（指定群）
 */
public class SendTransGrpTask extends BaseTask {
    private LoginMgr mLoginMgr = null;
    private int mUid = 0;
    private long mGid = 0L;
    private byte[] mBuffer = null;

    public SendTransGrpTask(LoginMgr mgr, int uid, long gid, byte[] msg) {
        super("SendTransGrpTask");

        mLoginMgr = mgr;
        mUid = uid;
        mGid = gid;
        mBuffer = msg;
    }

    @Override
    public void run() {
        super.run();

        if (!mLoginMgr.getLoginLink().isConnected()) {
            ProtoLog.error("SendTransTask.run, not connected yet.");
        } else {
            PTransUpGrp req = new PTransUpGrp();
            req.uid = mUid;
            req.gid = mGid;
            req.buf = mBuffer;
            mLoginMgr.getLoginLink().send(req.marshall());
        }
    }
}
