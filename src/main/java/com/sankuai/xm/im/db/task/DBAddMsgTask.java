/*
 * Saves one one-to-one message, identified by slId and peerAppid, into the message table, then
 * optionally acks it to a handler or reports the send result to the SDK listener. Only the first
 * constructor enables the send callback and only the third sets a handler, so at most one of the
 * two follow-ups runs for a given task. If the table has no cached messages for the conversation,
 * they are loaded first. Nothing happens when the message table is unavailable.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.handler.IMsgHandler;
import com.sankuai.xm.im.util.IMMsgHelper;

/**
 * 添加单聊消息线程任务
 *
 */
public class DBAddMsgTask implements Runnable {

    private MsgInfo mMsgInfo = null;
    private boolean mSendCallBack = false;
    private IMMgr mImMgr = null;
    private IMsgHandler mMsgHandler = null;

    public DBAddMsgTask(IMMgr mgr, MsgInfo info, boolean send) {
        mImMgr = mgr;
        mMsgInfo = info;
        mSendCallBack = send;
    }

    public DBAddMsgTask(MsgInfo info) {
        mMsgInfo = info;
    }

    public DBAddMsgTask(IMsgHandler msgHandler, MsgInfo mMsgInfo) {
        this.mMsgInfo = mMsgInfo;
        this.mMsgHandler = msgHandler;
    }

    @Override
    public void run() {
        if (DBService.getInstance().getMsgTable() != null) {
            // The cache check takes (slId, peerAppid), but loadMsgs takes (peerAppid, slId, 0);
            // the argument order differs between the two calls.
            if (!DBService.getInstance().getMsgTable().hasCahce(mMsgInfo.slId, mMsgInfo.peerAppid)) {
                DBService.getInstance().getMsgTable().loadMsgs(mMsgInfo.peerAppid, mMsgInfo.slId, 0);
            }

            final int res = DBService.getInstance().getMsgTable().addMsg(mMsgInfo);
            // Ack type 1 goes out only when addMsg returns 1; the group task uses type 2.
            if (mMsgHandler != null && res == 1) {
                mMsgHandler.onAckMessage(1, mMsgInfo.msgId);
            }

            // Reported regardless of res, so a caller sees the send result even when the add did
            // not return 1.
            if (mSendCallBack && mImMgr != null) {
                mImMgr.getSDK().getListener().onSendMessageRes(IMMsgHelper.msgInfo2IMMessage(mMsgInfo));
            }
        }
    }

}
