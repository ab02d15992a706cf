/*
 * Handles contact-card messages in public-account chats. A new card is checked only against the
 * send frequency. Its fields are copied from PubVCardInfo into spare PubMsgInfo slots, and the
 * message is then stored, added to the chat list and sent as a marshalled PPubVCardInfo. A resend
 * rebuilds the packet from those same slots with a fresh stamp. Received cards are de-duplicated
 * by msgUuid, stored, added to the chat list and announced.
 */
package com.sankuai.xm.pub.switchs;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.pub.PPubVCardInfo;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.PubVCardInfo;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.data.PubSendPacketInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBAddMsgTask;
import com.sankuai.xm.pub.task.SendPubMsgTask;

public class VCardMsgSwitch implements MessageSwitch{
    private PubMgr mPubMgr = null;

    public VCardMsgSwitch(PubMgr pubMgr){
        this.mPubMgr = pubMgr;
    }

    @Override
    public int sendMessage(PubMessage msg) {
        return sendVCard(msg);
    }

    @Override
    public int resendMessage(PubMsgInfo pubMsgInfo) {
        // Unlike a new send, a resend skips the frequency check and does not update the last send
        // time.
        pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        sendVCardDefault(pubMsgInfo);
        return 0;
    }

    @Override
    public void onRecMessage(PubMsgInfo msgInfo) {
        PubMsgInfo oldMsg = DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid);
        // A message whose uuid is already stored is only acknowledged and logged, never stored or
        // announced again.
        if (oldMsg != null) {
            mPubMgr.ackOnePubMsgOrSync(msgInfo.msgId, msgInfo.sender, msgInfo.category);
            PubLog.log("VCardMsgSwitch.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
            return;
        }
        msgInfo.fileStatus = 14;
        msgInfo.flag = 4095;

        DBAddMsgTask task = new DBAddMsgTask(this, msgInfo);
        PubWorker.getInstance().post(task);

        mPubMgr.updateChatList(msgInfo);

        mPubMgr.notifyRecvMessage(PubMsgHelper.msgInfo2IMMessage(msgInfo));
    }

    @Override
    public void onAckMessage(long msgId, long sender, int category) {
        mPubMgr.ackOnePubMsgOrSync(msgId, sender, category);
    }

    /**
     * Returns 4 when isSendFrequency reports true and 0 otherwise. The body is cast to
     * PubVCardInfo without a type check.
     */
    public int sendVCard(PubMessage pubMessage) {
        long now = System.currentTimeMillis();
        /**
         * verify frequency
         */
        if (mPubMgr.isSendFrequency(now)) {
            return 4;
        }

        PubMsgInfo info = createVCardMsg((PubVCardInfo) pubMessage.body);
        info.pubUid = pubMessage.pubUid;
        info.peerUid = pubMessage.peerUid;
        info.category = pubMessage.category;
        info.extension = pubMessage.extension;
        sendVCardDefault(info);

        mPubMgr.setLastSendTs(now);
        return 0;
    }

    private void sendVCardDefault(PubMsgInfo info) {
        info.flag = 4095;
        info.msgStatus = 3;
        info.fileStatus = 4;

        // The add task is posted to PubWorker before the send task that sendMsg posts.
        DBAddMsgTask task = new DBAddMsgTask(mPubMgr, info, true);
        PubWorker.getInstance().post(task);

        mPubMgr.updateChatList(info);

        PPubVCardInfo vCardInfo = new PPubVCardInfo();
        vCardInfo.uid = info.reserve64_1;
        vCardInfo.name = info.content_reserve1;
        vCardInfo.account = info.content_reserve2;
        // These int slots are narrowed to short, which keeps the low 16 bits: a type of 3 passes
        // unchanged, while 70000 would arrive as 4464.
        vCardInfo.type = (short)info.reserve32_1;
        vCardInfo.subtype = (short)info.reserve32_2;
        byte[] msg = vCardInfo.marshall();
        sendMsg(info, msg);
    }

    private void sendMsg(PubMsgInfo info, byte[] msg) {
        PubSendPacketInfo sendPacketInfo = PubMsgHelper.pubMsgInfo2PacketInfo(info);
        SendPubMsgTask task = new SendPubMsgTask(mPubMgr, sendPacketInfo, msg);
        PubWorker.getInstance().post(task);
    }

    /**
     * The slot layout must match what sendVCardDefault reads back: name in content_reserve1,
     * account in content_reserve2, uid in reserve64_1, and type and subtype in reserve32_1 and
     * reserve32_2. The sender uid comes from LoginMyInfo rather than from PubMgr.
     */
    private PubMsgInfo createVCardMsg(PubVCardInfo body) {
        PubMsgInfo pubMsgInfo = new PubMsgInfo();
        pubMsgInfo.msgtype = 10;
        pubMsgInfo.sender = LoginMyInfo.getInstance().getUid();
        pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        pubMsgInfo.fromName = LoginMyInfo.getInstance().getNick();
        pubMsgInfo.msgUuid = mPubMgr.getMsgUUID();
        pubMsgInfo.dir = 0;
        pubMsgInfo.content_reserve1 = body.name;
        pubMsgInfo.content_reserve2 = body.account;
        pubMsgInfo.reserve64_1 = body.uid;
        pubMsgInfo.reserve32_1 = body.type;
        pubMsgInfo.reserve32_2 = body.subtype;
        return pubMsgInfo;
    }

}
