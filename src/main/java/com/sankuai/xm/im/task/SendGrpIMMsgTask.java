package com.sankuai.xm.im.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.IMSendPacketInfo;

/**
 * Sends a message body to a group (on the SDK's worker thread).
 */
public class SendGrpIMMsgTask implements Runnable {
    private final IMMgr mIMMgr;
    private final IMSendPacketInfo mInfo;
    private final byte[] mMsg;

    public SendGrpIMMsgTask(IMMgr mgr, IMSendPacketInfo info, byte[] msg) {
        mIMMgr = mgr;
        mInfo = info;
        mMsg = msg;
    }

    @Override
    public void run() {
        mIMMgr.sendGrpMsg(mInfo, mMsg);
    }
}
