/*
 * Builds, stores and receives event messages (msgtype 12) through a PubMgr. An outgoing send is
 * throttled, then a PubMsgInfo is built from the PubEventInfo text and type, saved through a
 * posted DBAddMsgTask and added to the chat list. An incoming message is deduplicated by msgUuid,
 * then stored, listed and announced through notifyRecvMessage. Acks in both directions go to
 * ackOnePubMsgOrSync.
 */
package com.sankuai.xm.pub.switchs;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.pub.PubEventInfo;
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

public class EventMsgSwitch implements MessageSwitch {
    private PubMgr mPubMgr = null;


    public EventMsgSwitch(PubMgr mgr) {
        this.mPubMgr = mgr;
    }

    @Override
    public int sendMessage(PubMessage msg) {
        return sendEvent(msg);
    }

    @Override
    public int resendMessage(PubMsgInfo msgInfo) {
        // A resend only refreshes sstamp. It skips the throttle and setLastSendTs, so it is
        // neither blocked by the send rate nor counted toward it, and it always returns 0.
        msgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        sendEvent(msgInfo);
        return 0;
    }

    @Override
    public void onRecMessage(PubMsgInfo msgInfo) {
        // 1.查询消息是否已存在
        PubMsgInfo msg = DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid);
        // A stored row with the same msgUuid means a repeat delivery. It is acked again but is not
        // stored, listed or announced a second time.
        if (msg != null) {
            // 2.如果消息已存在,则发送确认,不往下执行
            mPubMgr.ackOnePubMsgOrSync(msgInfo.msgId, msgInfo.sender, msgInfo.category);
            PubLog.log("EventMsgSwitch.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
            return;
        }
        // 3.插入数据库
        msgInfo.fileStatus = 14;
        msgInfo.flag = 0xFFF;  // 设置mask，全映射
        DBAddMsgTask task = new DBAddMsgTask(this, msgInfo);
        PubWorker.getInstance().post(task);

        // 4.更新会话
        mPubMgr.updateChatList(msgInfo);

        // 5.通知收到消息回调
        mPubMgr.notifyRecvMessage(PubMsgHelper.msgInfo2IMMessage(msgInfo));
    }

    @Override
    public void onAckMessage(long msgId, long sender, int category) {
        // 1.更新消息状态
        mPubMgr.ackOnePubMsgOrSync(msgId, sender, category);
    }

    public int sendEvent(PubMessage msg) {
        // 1.检查频率
        long now = System.currentTimeMillis();
        // When isSendFrequency reports the rate limit for now, this returns 4 before anything is
        // built or stored.
        if (mPubMgr.isSendFrequency(now)) {
            return 4;
        }

        // msg.body must be a PubEventInfo; any other body type throws ClassCastException here.
        PubMsgInfo msgInfo = createEventMsgInfo((PubEventInfo) msg.body);
        msgInfo.peerUid = msg.peerUid;
        msgInfo.pubUid = msg.pubUid;
        msgInfo.category = msg.category;
        msgInfo.extension = msg.extension;

        // 2.开始发送
        sendEvent(msgInfo);

        // The send time is recorded only after a send is accepted, so a throttled call does not
        // move the window.
        mPubMgr.setLastSendTs(now);
        return 0;
    }

    private void sendEvent(PubMsgInfo msgInfo) {
        // New sends and resends both pass through here, so a resend resets the row to msgStatus 5
        // and fileStatus 4.
        msgInfo.msgStatus = 5;
        msgInfo.fileStatus = 4;
        msgInfo.flag = 0xFFF;  // 设置mask，全映射

        // 1.先保存数据库
        DBAddMsgTask task = new DBAddMsgTask(mPubMgr, msgInfo, true);
        PubWorker.getInstance().post(task);

        // 2.更新会话
        mPubMgr.updateChatList(msgInfo);
    }

    private void sendMsg(PubMsgInfo msgInfo, byte[] msg) {
        // 1.构造发送包
        PubSendPacketInfo packetInfo = PubMsgHelper.pubMsgInfo2PacketInfo(msgInfo);
        // 2.发送
        SendPubMsgTask task = new SendPubMsgTask(mPubMgr, packetInfo, msg);
        PubWorker.getInstance().post(task);
    }

    /**
     * Sender uid, nick, a fresh msgUuid and the current sstamp come from PubMgr and LoginMyInfo.
     * The event text goes to content and its type to content_reserve1.
     */
    private PubMsgInfo createEventMsgInfo(PubEventInfo eventInfo) {
        PubMsgInfo msgInfo = new PubMsgInfo();
        msgInfo.msgtype = 12;
        msgInfo.sender = mPubMgr.getMyUid();
        msgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginMyInfo.getInstance().getNick();
        msgInfo.msgUuid = mPubMgr.getMsgUUID();
        msgInfo.dir = 0;
        msgInfo.content = eventInfo.text;
        msgInfo.content_reserve1 = eventInfo.type;
        return msgInfo;
    }
}
