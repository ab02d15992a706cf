/*
 * Hands one received protocol packet (stamp, uri and payload) to LoginMgr.onProto on whichever
 * thread runs the task. Unlike the send tasks, it does not check the connection first.
 */
package com.sankuai.xm.login.task;

import com.sankuai.xm.login.LoginMgr;

/**
 * 上层协议
 */
public class ProtoTask extends BaseTask {
    private LoginMgr mLoginMgr = null;
    private long mStamp = 0L;
    private int mUri = 0;
    private byte[] mBuffer = null;
    public ProtoTask(LoginMgr mgr, long stamp, int uri, byte[] buf) {
        super("ProtoTask");

        mLoginMgr = mgr;
        mStamp = stamp;
        mUri = uri;
        mBuffer = buf;
    }

    @Override
    public void run() {
        super.run();

        mLoginMgr.onProto(mStamp, mUri,  mBuffer);
    }
}
