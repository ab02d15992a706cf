/*
 * Sends and receives link messages through PubMgr. A link's URL, title, image and text are stored
 * in a PubMsgInfo, and the message is inserted into the database and the chat list. The fields are
 * then marshalled as PPubLinkInfo and sent by a SendPubMsgTask on PubWorker. Received links are
 * dropped if their uuid is already stored; otherwise they are stored, listed and announced.
 */
package com.sankuai.xm.pub.switchs;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.pub.PPubLinkInfo;
import com.sankuai.xm.pub.PubLinkInfo;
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

public class LinkMsgSwitch implements MessageSwitch {

    private PubMgr mPubMgr;

    public LinkMsgSwitch(PubMgr pubMgr) {
        mPubMgr = pubMgr;
    }

    @Override
    public int sendMessage(PubMessage message) {
        return sendLink(message);
    }

    @Override
    public int resendMessage(PubMsgInfo pubMsgInfo) {
        pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        sendLink(pubMsgInfo);
        return 0;
    }

    @Override
    public void onRecMessage(final PubMsgInfo msg) {
        PubMsgInfo msgInfo = DBService.getInstance().getMsgTable().getMsg(msg.msgUuid);
        // Redeliveries are acked only and are never stored or notified again.
        if (msgInfo != null) { // 防止重复接收
            mPubMgr.ackOnePubMsgOrSync(msg.msgId, msg.sender, msg.category);
            PubLog.log("LinkMsgHandler.onRecvMessage, duplicate msg, uuid="
                    + msg.msgUuid + ", msgId=" + msg.msgId);
        } else {
            // Sets the file status of received links to 14 before storing them.
            msg.fileStatus = 14;
            msg.flag = 4095;
            DBAddMsgTask task = new DBAddMsgTask(this, msg);
            PubWorker.getInstance().post(task);

            mPubMgr.updateChatList(msg);
            mPubMgr.notifyRecvMessage(PubMsgHelper.msgInfo2IMMessage(msg));
        }
    }

    @Override
    public void onAckMessage(long msgId, long sender, int category) {
        mPubMgr.ackOnePubMsgOrSync(msgId, sender, category);
    }

    /**
     * 发送Link链接
     *
     * @param message
     * @return 本地错误码
     */
    public int sendLink(final PubMessage message) {
        // Returns 4 without creating or storing anything when isSendFrequency is true for now.
        long time = System.currentTimeMillis();
        if (mPubMgr.isSendFrequency(time)) {
            return 4;
        }

        final PubLinkInfo linkInfo = (PubLinkInfo) message.body;

        final PubMsgInfo msgInfo = createLinkInfo(linkInfo);
        msgInfo.pubUid = message.pubUid;
        msgInfo.peerUid = message.peerUid;
        msgInfo.category = message.category;
        msgInfo.extension = message.extension;

        // The last-send time is recorded only after the message has been dispatched.
        sendLink(msgInfo);
        mPubMgr.setLastSendTs(time);
        return 0;
    }

    /**
     * Shared by first send and resend. The insert is posted to PubWorker before the send task.
     */
    private void sendLink(final PubMsgInfo pubMsgInfo) {
        pubMsgInfo.msgStatus = 3;
        pubMsgInfo.fileStatus = 4;
        pubMsgInfo.flag = 4095;

        final DBAddMsgTask dbAddMsgTask = new DBAddMsgTask(mPubMgr, pubMsgInfo, true);
        PubWorker.getInstance().post(dbAddMsgTask);
        mPubMgr.updateChatList(pubMsgInfo);

        PPubLinkInfo pPubLinkInfo = new PPubLinkInfo();
        pPubLinkInfo.setAppId(LoginMyInfo.getInstance().getAppId());
        // Reads the same fields createLinkInfo fills, so a stored message rebuilds the same
        // packet.
        pPubLinkInfo.title = pubMsgInfo.content_reserve1;
        pPubLinkInfo.image = pubMsgInfo.content_reserve2;
        pPubLinkInfo.content = pubMsgInfo.content_reserve3;
        pPubLinkInfo.link = pubMsgInfo.content;
        byte[] reqBytes = pPubLinkInfo.marshall();

        final PubSendPacketInfo packetInfo = PubMsgHelper.pubMsgInfo2PacketInfo(pubMsgInfo);
        SendPubMsgTask task = new SendPubMsgTask(mPubMgr, packetInfo, reqBytes);
        PubWorker.getInstance().post(task);
    }

    /**
     * The sender comes from PubMgr's uid, and the uuid is newly made by PubMgr.
     */
    private PubMsgInfo createLinkInfo(final PubLinkInfo linkInfo) {
        PubMsgInfo info = new PubMsgInfo();
        info.msgtype = 6;
        info.sender = mPubMgr.getMyUid();
        info.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        info.fromName = LoginMyInfo.getInstance().getNick();
        info.msgUuid = mPubMgr.getMsgUUID();
        info.dir = 0;
        info.content = linkInfo.link;
        info.content_reserve1 = linkInfo.title;
        info.content_reserve2 = linkInfo.image;
        info.content_reserve3 = linkInfo.content;
        return info;
    }
}
