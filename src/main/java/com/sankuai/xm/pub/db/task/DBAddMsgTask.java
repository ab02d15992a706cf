/*
 * Inserts one message through the message table and then runs up to two follow-ups. It acks the
 * message through a MessageSwitch, and it reports the message to the SDK listener as a send
 * result. Which follow-ups can run depends on the constructor: only the first sets the manager and
 * callback flag, and only the third sets the switch.
 */
package com.sankuai.xm.pub.db.task;

import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.switchs.MessageSwitch;

/**
 * 新增消息任务
 */
public class DBAddMsgTask implements Runnable {
    private PubMsgInfo mMsgInfo = null;
    private boolean mSendCallBack = false;
    private PubMgr mImMgr = null;
    private MessageSwitch mMsgSwitch = null;

    /**
     * 构造
     *
     * @param mgr       PubMgr实例
     * @param info      公共号消息信息
     * @param _callBack 是否回调
     */
    public DBAddMsgTask(PubMgr mgr, PubMsgInfo info, boolean _callBack) {
        mImMgr = mgr;
        mMsgInfo = info;
        mSendCallBack = _callBack;
    }

    /**
     * 构造
     *
     * @param info 公共号消息信息
     */
    public DBAddMsgTask(PubMsgInfo info) {
        // Neither a switch nor a manager is set here, so run only stores the message.
        mMsgInfo = info;
    }

    /**
     * 构造
     *
     * @param msgSwitch 消息开关
     * @param msgInfo   消息信息
     */
    public DBAddMsgTask(MessageSwitch msgSwitch, PubMsgInfo msgInfo) {
        mMsgInfo = msgInfo;
        mMsgSwitch = msgSwitch;
    }

    @Override
    public void run() {
        int res = DBService.getInstance().getMsgTable().addMsg(mMsgInfo);
        // The ack is sent only when addMsg returned 1; any other result skips it.
        if (mMsgSwitch != null && res == 1) {
            mMsgSwitch.onAckMessage(mMsgInfo.msgId, mMsgInfo.sender, mMsgInfo.category);
        }

        // Needs both the callback flag and a manager, so only the three-argument constructor can
        // reach this report.
        if (mSendCallBack && mImMgr != null) {
            mImMgr.getSDK().getListener().onSendPubMessageRes(PubMsgHelper.msgInfo2IMMessage(mMsgInfo));
        }
    }
}
