/*
 * Sends and receives emotion messages (msgtype 11) for the pub channel. The emotion name is kept
 * in content, and its category and type in content_reserve1 and content_reserve2. Sending stores
 * the row first and then marshals a PPubEmotionInfo from those columns, so a resend needs only the
 * stored row. Incoming messages are de-duplicated by uuid, stored, added to the chat list and
 * announced.
 */
package com.sankuai.xm.pub.switchs;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.pub.PPubEmotionInfo;
import com.sankuai.xm.pub.PubEmotionInfo;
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

public class EmotionMsgSwitch implements MessageSwitch {
    private PubMgr mPubMgr;

    public EmotionMsgSwitch(PubMgr pubMgr) {
        mPubMgr = null;
        mPubMgr = pubMgr;
    }

    @Override
    public int sendMessage(PubMessage message) {
        return sendEmotion(message);
    }

    @Override
    public int resendMessage(PubMsgInfo pubMsgInfo) {
        // A resend gets a fresh server stamp, repeats the store-and-send path, and always reports
        // 0.
        pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        sendEmotion(pubMsgInfo);
        return 0;
    }

    @Override
    public void onRecMessage(PubMsgInfo pubMsgInfo) {
        // A uuid already in the table means a repeat delivery. It is acked again and dropped, with
        // no insert or notification.
        PubMsgInfo msgInfo = DBService.getInstance().getMsgTable().getMsg(pubMsgInfo.msgUuid);
        if (msgInfo != null) {//重复消息
            mPubMgr.ackOnePubMsgOrSync(pubMsgInfo.msgId, pubMsgInfo.sender, pubMsgInfo.category);
            PubLog.log("EmotionMsgSwitch.onRecvMessage, duplicate msg, uuid=" + pubMsgInfo.msgUuid + ", msgId=" + pubMsgInfo.msgId);
            return;
        }
        pubMsgInfo.fileStatus = 14;
        pubMsgInfo.flag = 4095;
        // The insert is posted to PubWorker, and the chat list and listeners are updated right
        // after without waiting for it.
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
     * 发送表情
     *
     * @param message 表情消息
     * @return 错误码
     */
    public int sendEmotion(PubMessage message) {
        int ret = 0;
        long ts = System.currentTimeMillis();
        // Throttled sends return 4 and are not stored. Accepted sends return 0 and update the last
        // send time.
        if (mPubMgr.isSendFrequency(ts)) {
            ret = 4;
        } else {
            PubEmotionInfo info = (PubEmotionInfo) message.body;
            PubMsgInfo msgInfo = createEmotionMsgInfo(info);
            msgInfo.pubUid = message.pubUid;
            msgInfo.peerUid = message.peerUid;
            // This is the message category. The emotion's own category string is kept separately
            // in content_reserve1.
            msgInfo.category = message.category;
            msgInfo.extension = message.extension;
            sendEmotion(msgInfo);
            mPubMgr.setLastSendTs(ts);
        }
        return ret;
    }

    /**
     * Marks the row msgStatus 3, posts its insert and refreshes the chat list, then builds the
     * packet. The name, category and type columns read here must match the ones
     * createEmotionMsgInfo writes.
     */
    private void sendEmotion(PubMsgInfo pubMsgInfo) {
        pubMsgInfo.msgStatus = 3;
        pubMsgInfo.fileStatus = 4;
        pubMsgInfo.flag = 4095;
        DBAddMsgTask task = new DBAddMsgTask(mPubMgr, pubMsgInfo, true);
        PubWorker.getInstance().post(task);

        mPubMgr.updateChatList(pubMsgInfo);
        PPubEmotionInfo info = new PPubEmotionInfo();
        info.setAppId(LoginMyInfo.getInstance().getAppId());
        info.category = pubMsgInfo.content_reserve1;
        info.type = pubMsgInfo.content_reserve2;
        info.name = pubMsgInfo.content;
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

    /**
     * Builds an outgoing row with the local sender, a server stamp and a new uuid. The emotion
     * name goes in content, and its category and type in content_reserve1 and content_reserve2.
     */
    private PubMsgInfo createEmotionMsgInfo(PubEmotionInfo emotionInfo) {
        PubMsgInfo msgInfo = new PubMsgInfo();
        msgInfo.msgtype = 11;
        msgInfo.sender = mPubMgr.getMyUid();
        msgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginMyInfo.getInstance().getNick();
        msgInfo.msgUuid = mPubMgr.getMsgUUID();
        msgInfo.dir = 0;
        msgInfo.content = emotionInfo.name;
        msgInfo.content_reserve1 = emotionInfo.category;
        msgInfo.content_reserve2 = emotionInfo.type;
        return msgInfo;
    }
}
