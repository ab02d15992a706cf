/*
 * Handles text messages in public-account chats. Outgoing text is checked, built into a
 * PubMsgInfo, queued for storage, added to the chat list, then marshalled into a PPubTextInfo
 * packet and posted to PubWorker. Incoming text is de-duplicated by msgUuid, stored, added to the
 * chat list and announced. New sends and resends both go through the private sendText(PubMsgInfo),
 * which sets the outgoing status fields and picks plain or Base64 text from the account's cached
 * encryption setting. Only a new send that passes every check records the send time used by the
 * next frequency check.
 */
package com.sankuai.xm.pub.switchs;

import android.text.TextUtils;
import android.util.Base64;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.pub.PPubTextInfo;
import com.sankuai.xm.pub.PubInfoItem;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.PubTextInfo;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.data.PubSendPacketInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBAddMsgTask;
import com.sankuai.xm.pub.task.SendPubMsgTask;

public class TextMsgSwitch implements MessageSwitch{
    private PubMgr mPubMgr;

    private static final int MAX_TEXT_LEN = 500;

    public TextMsgSwitch(PubMgr pubMgr){
        mPubMgr = pubMgr;
    }

    /**
     * 发送文本消息
     */
    public int sendMessage(PubMessage message) {
        // The body is cast to PubTextInfo without a check, so a body of another type throws
        // ClassCastException here.
        return sendText(message.category, message.pubUid, message.peerUid,
                message.extension, ((PubTextInfo)message.body).text);
    }

    public int resendMessage(PubMsgInfo pubMsgInfo){
        // A resend keeps the stored uuid and content but takes a fresh stamp from getSStamp, and
        // it skips the frequency and content checks.
        pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        sendText(pubMsgInfo);
        return 0;
    }

    public void onRecMessage(PubMsgInfo pubMsgInfo){
        PubLog.log("receive msg : " + pubMsgInfo.toString());

        // A uuid already in the table is not stored or announced again, but it is still
        // acknowledged through ackOnePubMsgOrSync.
        PubMsgInfo oldMsg = DBService.getInstance().getMsgTable().getMsg(pubMsgInfo.msgUuid);
        if (oldMsg != null) {
            mPubMgr.ackOnePubMsgOrSync(pubMsgInfo.msgId, pubMsgInfo.sender, pubMsgInfo.category);
            PubLog.log("TextMsgHandler.onRecvMessage, duplicate msg, uuid=" + pubMsgInfo.msgUuid + ", msgId=" + pubMsgInfo.msgId);
            return;
        }

        pubMsgInfo.fileStatus = 14;
        pubMsgInfo.flag = 4095;

        DBAddMsgTask task = new DBAddMsgTask(this, pubMsgInfo);
        PubWorker.getInstance().post(task);

        mPubMgr.updateChatList(pubMsgInfo);

        mPubMgr.notifyRecvMessage(PubMsgHelper.msgInfo2IMMessage(pubMsgInfo));
    }

    public void onAckMessage(long msgId, long sender, int category) {
        mPubMgr.ackOnePubMsgOrSync(msgId, sender, category);
    }

    /**
     * 发送文本消息
     * @param category 会话类型
     * @param pubUid 公众号ID
     * @param pPeerUid P2P会话的对端 uid
     * @param extension
     * @param text 文本消息的内容
     * @return
     */
    private int sendText(int category, long pubUid, long pPeerUid, String extension, String text) {
        // Checks run in this order and return on the first failure: frequency gives 4, empty text
        // gives 1, length gives 2. A 499-character text passes, and a 500-character one returns 2.
        long now = System.currentTimeMillis();
        /**
         * verify frequency
         */
        if (mPubMgr.isSendFrequency(now)) {
            return 4;
        }

        /* verify content*/
        if (TextUtils.isEmpty(text)) {
            return 1;
        }

        if (text.length() >= MAX_TEXT_LEN) {
            return 2;
        }

        PubMsgInfo pubMsgInfo = createTextMsgInfo(text);
        pubMsgInfo.category = category;
        pubMsgInfo.pubUid = pubUid;
        pubMsgInfo.peerUid = pPeerUid;
        pubMsgInfo.extension = extension;
        sendText(pubMsgInfo);

        // The send time is stored only after the send task is posted, so an attempt that fails a
        // check leaves it unchanged.
        mPubMgr.setLastSendTs(now);
        return 0;
    }

    private void sendText(PubMsgInfo pubMsgInfo) {
        PubLog.log("TextMsgHandler.sendText, msgUuid=" + pubMsgInfo.msgUuid + ", pubUid=" + pubMsgInfo.pubUid + ", peerUid=" + pubMsgInfo.peerUid);

        // The status values are set before the add task is posted, so the queued record carries
        // them.
        pubMsgInfo.msgStatus = 3;
        pubMsgInfo.fileStatus = 4;
        pubMsgInfo.flag = 4095;

        addMsg2DB(pubMsgInfo, true);

        mPubMgr.updateChatList(pubMsgInfo);

        // If the account info is not cached, a query is started, but this send still goes out with
        // cipher_type 0 because item stays null.
        PubInfoItem item = mPubMgr.getPubInfo(pubMsgInfo.pubUid);
        if (item == null) { // 获取公众号信息后， 下发时判断公众号是否设置消息加密
            mPubMgr.queryPubInfo(pubMsgInfo.pubUid);
        }

        PPubTextInfo textInfo = new PPubTextInfo();
        textInfo.setAppId(LoginMyInfo.getInstance().getAppId());
        textInfo.text = pubMsgInfo.content;
        textInfo.font_name = pubMsgInfo.content_reserve1;
        textInfo.font_size = pubMsgInfo.reserve32_1;
        textInfo.bold = pubMsgInfo.reserve32_2 == 1;

        textInfo.cipher_type = 0;
        if (item != null && item.isEncryed == 1) {
            textInfo.cipher_type = 4;
            // For an encrypted account the packet text becomes Base64 of content.getBytes() in the
            // platform default charset, with NO_WRAP so no line breaks are added.
            textInfo.text = Base64.encodeToString(pubMsgInfo.content.getBytes(), Base64.NO_WRAP);
        }
        byte[] msg = textInfo.marshall();
        sendMsg(pubMsgInfo, msg);
    }

    private void addMsg2DB(PubMsgInfo info, boolean callback) {
        DBAddMsgTask task = new DBAddMsgTask(mPubMgr, info, callback);
        PubWorker.getInstance().post(task);
    }

    private void sendMsg(PubMsgInfo info, byte[] msg) {
        PubSendPacketInfo sendPacketInfo = PubMsgHelper.pubMsgInfo2PacketInfo(info);
        SendPubMsgTask task = new SendPubMsgTask(mPubMgr, sendPacketInfo, msg);
        PubWorker.getInstance().post(task);
    }

    /**
     * The font name, size and bold values set here are what sendText(PubMsgInfo) later copies into
     * the packet's font fields.
     */
    private PubMsgInfo createTextMsgInfo(String text) {
        PubMsgInfo pubMsgInfo = new PubMsgInfo();
        pubMsgInfo.msgtype = 1;
        pubMsgInfo.sender = mPubMgr.getMyUid();
        pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        pubMsgInfo.fromName = LoginMyInfo.getInstance().getNick();
        pubMsgInfo.msgUuid = mPubMgr.getMsgUUID();
        pubMsgInfo.dir = 0;
        pubMsgInfo.reserve32_1 = 13; // 字号
        pubMsgInfo.reserve32_2 = 0; // 不加粗
        pubMsgInfo.content = text;
        pubMsgInfo.content_reserve1 = "";
        return pubMsgInfo;
    }

}
