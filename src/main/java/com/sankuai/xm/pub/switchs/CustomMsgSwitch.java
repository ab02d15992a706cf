/*
 * Sends and receives custom template messages (msgtype 13) for the pub channel. An outgoing
 * PubCustomInfo is flattened into a PubMsgInfo and stored. It is then rebuilt into a
 * PPubCustomInfo packet from those same columns, which lets resendMessage work from a stored row.
 * Incoming messages whose uuid is already stored are acked and dropped; the rest are stored, added
 * to the chat list and announced.
 */
package com.sankuai.xm.pub.switchs;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.pub.PPubCustomInfo;
import com.sankuai.xm.pub.PubCustomInfo;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.data.PubSendPacketInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBAddMsgTask;
import com.sankuai.xm.pub.task.SendPubMsgTask;

public class CustomMsgSwitch implements MessageSwitch {
    private PubMgr  mPubMgr;

    public CustomMsgSwitch(PubMgr pubMgr) {
        mPubMgr = null;
        mPubMgr = pubMgr;
    }

    public PubMgr getIMMgr() {
        return mPubMgr;
    }

    @Override
    public int sendMessage(PubMessage message) {
        int ret = 0;
        long ts = System.currentTimeMillis();
        // Returns 4 without storing or sending when sends are too frequent, and 0 otherwise.
        if (mPubMgr.isSendFrequency(ts)) {
            ret = 4;
        } else {
            PubCustomInfo info = (PubCustomInfo) message.body;
            PubMsgInfo msgInfo = createCustomMsgInfo(info);
            msgInfo.category = message.category;
            msgInfo.pubUid = message.pubUid;
            msgInfo.peerUid = message.peerUid;
            msgInfo.extension = message.extension;
            sendCustomDefault(msgInfo);
        }
        return ret;
    }

    @Override
    public int resendMessage(PubMsgInfo pubMsgInfo) {
        // A resend gets a fresh server stamp, repeats the full store-and-send path, and always
        // reports 0.
        pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        sendCustomDefault(pubMsgInfo);
        return 0;
    }

    @Override
    public void onRecMessage(PubMsgInfo pubMsgInfo) {
        // A uuid already in the table means a repeat delivery. It is acked again and dropped, with
        // no insert or notification.
        PubMsgInfo msgInfo = DBService.getInstance().getMsgTable().getMsg(pubMsgInfo.msgUuid);
        if (msgInfo != null) {//重复消息
            mPubMgr.ackOnePubMsgOrSync(pubMsgInfo.msgId, pubMsgInfo.sender, pubMsgInfo.category);
            PubLog.log("CustomMsgHandler.onRecMessage, duplicate msg, uuid=" + pubMsgInfo.msgUuid + ", msgId=" + pubMsgInfo.msgId);
            return;
        }
        pubMsgInfo.fileStatus = 14;
        pubMsgInfo.flag = 4095;
        // The insert is only posted, so the chat list and listeners are updated without waiting
        // for the row to be written.
        DBAddMsgTask task = new DBAddMsgTask(this, pubMsgInfo);
        PubWorker.getInstance().post(task);

        mPubMgr.updateChatList(pubMsgInfo);
        mPubMgr.notifyRecvMessage(PubMsgHelper.msgInfo2IMMessage(pubMsgInfo));
    }

    @Override
    public void onAckMessage(long msgId, long pubUid, int category) {
        mPubMgr.ackOnePubMsgOrSync(msgId, pubUid, category);
    }

    /**
     * Sets msgStatus 3, posts the insert and refreshes the chat list, then marshals the packet
     * from content and the reserved columns. This mapping must match createCustomMsgInfo so that a
     * resend carries the same template, title, link, body and link name.
     */
    private void sendCustomDefault(PubMsgInfo pubMsgInfo) {
        pubMsgInfo.msgStatus = 3;
        pubMsgInfo.fileStatus = 4;
        pubMsgInfo.flag = 4095;

        DBAddMsgTask task = new DBAddMsgTask(mPubMgr, pubMsgInfo, true);
        PubWorker.getInstance().post(task);

        mPubMgr.updateChatList(pubMsgInfo);
        PPubCustomInfo info = new PPubCustomInfo();
        info.setAppId(LoginMyInfo.getInstance().getAppId());
        info.templateName = pubMsgInfo.content_reserve1;
        info.contentTitle = pubMsgInfo.content_reserve2;
        info.link = pubMsgInfo.content_reserve3;
        info.content = pubMsgInfo.content;
        info.linkName = pubMsgInfo.reserve_string1;
        byte[] body = info.marshall();
        sendMsg(pubMsgInfo, body);
    }

    private void sendMsg(PubMsgInfo pubMsgInfo, byte[] body) {
        // Converts the row into packet header info and posts the send with the marshalled body on
        // PubWorker.
        PubSendPacketInfo sendPacketInfo = PubMsgHelper.pubMsgInfo2PacketInfo(pubMsgInfo);
        SendPubMsgTask sendTask = new SendPubMsgTask(mPubMgr, sendPacketInfo, body);
        PubWorker.getInstance().post(sendTask);
    }

    private PubMsgInfo createCustomMsgInfo(PubCustomInfo info) {
        PubMsgInfo msgInfo = new PubMsgInfo();
        msgInfo.msgtype = 13;
        // The sender comes from the login info here, while the other switches use
        // mPubMgr.getMyUid().
        msgInfo.sender = LoginMyInfo.getInstance().getUid();
        msgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginMyInfo.getInstance().getNick();
        msgInfo.msgUuid = mPubMgr.getMsgUUID();
        msgInfo.dir = 0;
        // Body text goes in content, template name, title and link in content_reserve1..3, and
        // link name in reserve_string1.
        msgInfo.content = info.content;
        msgInfo.content_reserve1 = info.templateName;
        msgInfo.content_reserve2 = info.contentTitle;
        msgInfo.content_reserve3 = info.link;
        msgInfo.reserve_string1 = info.linkName;
        return msgInfo;
    }
}
