/*
 * Saves one group message into the group message table, then optionally acks it to a handler or
 * reports the send result to the SDK listener. Only the first constructor enables the send
 * callback and only the third sets a handler, so at most one of the two follow-ups runs for a
 * given task. If the table has no cached messages for the group, they are loaded before the add.
 * Nothing happens when the group message table is unavailable.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.handler.IMsgHandler;
import com.sankuai.xm.im.util.IMMsgHelper;

/**
 * 添加群消息线程任务
 *
 */
public class DBAddGrpMsgTask implements Runnable {

    private MsgInfo mMsgInfo = null;
    private boolean mSendCallBack = false;
    private IMMgr mImMgr = null;
    private IMsgHandler mMsgHandler = null;

    public DBAddGrpMsgTask(IMMgr mgr, MsgInfo info, boolean send) {
        mImMgr = mgr;
        mMsgInfo = info;
        mSendCallBack = send;
    }

    public DBAddGrpMsgTask(MsgInfo info) {
        mMsgInfo = info;
    }

    public DBAddGrpMsgTask(IMsgHandler msgHandler, MsgInfo mMsgInfo) {
        this.mMsgInfo = mMsgInfo;
        this.mMsgHandler = msgHandler;
    }

    @Override
    public void run() {
        if (DBService.getInstance().getGrpMsgTable() != null) {
            if (!DBService.getInstance().getGrpMsgTable().hasCahce(mMsgInfo.slId)) {
                DBService.getInstance().getGrpMsgTable().loadGrpMsgs(mMsgInfo.slId, 0, 0);
            }

            final int res = DBService.getInstance().getGrpMsgTable().addGrpMsg(mMsgInfo);
            // Ack type 2 is sent only when addGrpMsg returns 1; the one-to-one task sends type 1
            // from the same spot.
            if (mMsgHandler != null && res == 1) {
                mMsgHandler.onAckMessage(2, mMsgInfo.msgId);
            }

            // The send result is reported whatever addGrpMsg returned, with the message converted
            // by IMMsgHelper.
            if (mSendCallBack && mImMgr != null) {
                mImMgr.getSDK().getListener().onSendMessageRes(IMMsgHelper.msgInfo2IMMessage(mMsgInfo));
            }
        }
    }

}
