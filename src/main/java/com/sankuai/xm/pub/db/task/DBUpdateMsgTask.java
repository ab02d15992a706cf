/*
 * Writes an updated message to the message table. When the task was built with a PubMgr and the
 * message flag has bit 2 or bit 4 set, it also reports the message's status to the SDK listener,
 * either as a send status or as a receive status.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;

public class DBUpdateMsgTask implements Runnable {

    private boolean mSendCallBack = false;
    private PubMgr mImMgr = null;
    private PubMsgInfo mPubMsgInfo;

    public DBUpdateMsgTask(PubMgr im, PubMsgInfo pubMsgInfo, boolean sendCallBack) {
        mImMgr = im;
        mPubMsgInfo = pubMsgInfo;
        mSendCallBack = sendCallBack;
    }

    /**
     * With this constructor mImMgr stays null, so run() only updates the table and never calls the
     * listener.
     */
    public DBUpdateMsgTask(PubMsgInfo pubMsgInfo) {
        mPubMsgInfo = pubMsgInfo;
    }

    @Override
    public void run() {
        DBService.getInstance().getMsgTable().updateMsg(mPubMsgInfo);

        // flag 含 2 或 4 时需要通知SDK层
        if (mImMgr != null && ((mPubMsgInfo.flag & 2) != 0 || (mPubMsgInfo.flag & 4) != 0)) {
            // mSendCallBack picks the listener method; both pass the message uuid, the message
            // status and the file status.
            if (mSendCallBack) {
                mImMgr.getSDK().getListener().onSendPubMessageStatus(mPubMsgInfo.msgUuid, mPubMsgInfo.msgStatus, mPubMsgInfo.fileStatus);
            } else {
                mImMgr.getSDK().getListener().onRecvPubMessageStatus(mPubMsgInfo.msgUuid, mPubMsgInfo.msgStatus, mPubMsgInfo.fileStatus);
            }
        }
    }

}
