/*
 * Sends and receives multi-link messages through PubMgr. The outgoing content string and link
 * count are stored in a PubMsgInfo and posted as a database insert. The message is then marshalled
 * as PPubMultiLinkInfo and sent by a SendPubMsgTask, both on PubWorker. Received messages are
 * dropped if their uuid is already stored; otherwise they are stored, added to the chat list and
 * announced.
 */
package com.sankuai.xm.pub.switchs;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.pub.PPubMultiLinkInfo;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.PubMultiLinkInfo;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.data.PubSendPacketInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBAddMsgTask;
import com.sankuai.xm.pub.task.SendPubMsgTask;

public class MultiLinkMsgSwitch implements MessageSwitch {

    private PubMgr mPubMgr = null;

    public MultiLinkMsgSwitch(PubMgr pubMgr) {
        mPubMgr = pubMgr;
    }

    @Override
    public int sendMessage(PubMessage message) {
        return sendMultiLink(message);
    }

    @Override
    public int resendMessage(PubMsgInfo pubMsgInfo) {
        pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        sendMultiLink(pubMsgInfo);
        return 0;
    }

    @Override
    public void onRecMessage(final PubMsgInfo msg) {
        PubMsgInfo msgInfo = DBService.getInstance().getMsgTable().getMsg(msg.msgUuid);
        // A stored uuid means the message was already received, so it is only acked.
        if (msgInfo != null) { // 防止重复接收
            mPubMgr.ackOnePubMsgOrSync(msg.msgId, msg.sender, msg.category);
            PubLog.log("MultiLinkMsgSwitch.onRecvMessage, duplicate msg, uuid="
                    + msg.msgUuid + ", msgId=" + msg.msgId);
        } else {
            // Sets the file status of received messages to 14 before storing them.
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
     * 发送复合多链接消息
     *
     * @param message
     * @return 本地错误码
     */
    public int sendMultiLink(final PubMessage message) {
        long time = System.currentTimeMillis();
        // Returns 4 before building the message when isSendFrequency is true.
        if (mPubMgr.isSendFrequency(time)) {
            return 4;
        }

        final PubMsgInfo msg = createMultiLinkMsg((PubMultiLinkInfo) (message.body));
        msg.category = message.category;
        msg.pubUid = message.pubUid;
        msg.peerUid = message.peerUid;
        msg.extension = message.extension;

        sendMultiLink(msg);
        // The last-send time is updated only after the send has been queued.
        mPubMgr.setLastSendTs(time);
        return 0;
    }

    /**
     * Shared by first send and resend. It sets the outgoing status fields and posts the insert
     * before the send task.
     */
    private void sendMultiLink(final PubMsgInfo pubMsgInfo) {
        pubMsgInfo.msgStatus = 3;
        pubMsgInfo.fileStatus = 4;
        pubMsgInfo.flag = 4095;

        final DBAddMsgTask dbAddMsgTask = new DBAddMsgTask(mPubMgr, pubMsgInfo, true);
        PubWorker.getInstance().post(dbAddMsgTask);
        mPubMgr.updateChatList(pubMsgInfo);

        PPubMultiLinkInfo pPubMultiLinkInfo = new PPubMultiLinkInfo();
        pPubMultiLinkInfo.setAppId(LoginMyInfo.getInstance().getAppId());
        // The count is cast to short, so a value outside the short range wraps; for example, 40000
        // becomes -25536.
        pPubMultiLinkInfo.num = (short) pubMsgInfo.reserve32_1;
        pPubMultiLinkInfo.content = pubMsgInfo.content;
        byte[] reqBytes = pPubMultiLinkInfo.marshall();

        final PubSendPacketInfo packetInfo = PubMsgHelper.pubMsgInfo2PacketInfo(pubMsgInfo);
        SendPubMsgTask task = new SendPubMsgTask(mPubMgr, packetInfo, reqBytes);
        PubWorker.getInstance().post(task);
    }

    /**
     * Content and count are kept in content and reserve32_1, where sendMultiLink reads them back
     * on resend.
     */
    private PubMsgInfo createMultiLinkMsg(final PubMultiLinkInfo pubMultiLinkInfo) {
        PubMsgInfo info = new PubMsgInfo();
        info.msgtype = 7;
        info.sender = mPubMgr.getMyUid();
        info.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        info.fromName = LoginMyInfo.getInstance().getNick();
        info.msgUuid = mPubMgr.getMsgUUID();
        info.dir = 0;
        info.content = pubMultiLinkInfo.content;
        info.reserve32_1 = pubMultiLinkInfo.num;
        return info;
    }
}
