/*
 * Handles message types that have no switch of their own. Sending and resending do nothing and
 * return 0. A received message is de-duplicated by msgUuid, stored with fileStatus 14 and flag
 * 4095, added to the chat list and announced.
 */
package com.sankuai.xm.pub.switchs;

import com.sankuai.xm.protobase.ProtoWorker;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBAddMsgTask;

public class UnKnownMsgSwitch implements MessageSwitch{
    private PubMgr mPubMgr = null;

    public UnKnownMsgSwitch(PubMgr pubMgr){
        mPubMgr = pubMgr;
    }
    public int sendMessage(PubMessage pubMessage) {
        return 0;
    }

    public int resendMessage(PubMsgInfo info) {
        return 0;
    }

    public void onRecMessage(PubMsgInfo info) {
        // A message whose uuid is already stored is only acknowledged and logged.
        PubMsgInfo oldMsg = DBService.getInstance().getMsgTable().getMsg(info.msgUuid);
        if (oldMsg != null) {
            mPubMgr.ackOnePubMsgOrSync(info.msgId, info.sender, info.category);
            PubLog.log("UnKnownMsgHandler.onRecvMessage, duplicate msg, uuid=" + info.msgUuid + ", msgId=" + info.msgId);
            return;
        }

        info.fileStatus = 14;
        info.flag = 4095;

        // Here the store task is posted to ProtoWorker, not to PubWorker as in the other switches.
        DBAddMsgTask task = new DBAddMsgTask(this, info);
        ProtoWorker.getInstance().post(task);

        mPubMgr.updateChatList(info);

        mPubMgr.notifyRecvMessage(PubMsgHelper.msgInfo2IMMessage(info));
    }

    public void onAckMessage(long msgId, long sender, int category) {
        mPubMgr.ackOnePubMsgOrSync(msgId, sender, category);
    }
}
