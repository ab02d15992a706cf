package com.sankuai.xm.im.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.IMSendPacketInfo;

/**
 * Sends a message body to a user (on the SDK's worker thread).
 */
public class SendImMsgTask implements Runnable {
    private final IMMgr mIMMgr;
    private final IMSendPacketInfo mInfo;
    private final byte[] mMsg;

    public SendImMsgTask(IMMgr mgr, IMSendPacketInfo info, byte[] msg) {
        mIMMgr = mgr;
        mInfo = info;
        mMsg = msg;
    }

    @Override
    public void run() {
        mIMMgr.sendMsg(mInfo, mMsg);
    }
}
