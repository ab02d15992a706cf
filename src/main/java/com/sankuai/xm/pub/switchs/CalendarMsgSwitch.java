/*
 * Sends and receives calendar messages (msgtype 5) for the pub channel. On send, the calendar
 * object is copied into reserved columns of a PubMsgInfo and stored. Those columns are then read
 * back into the protocol packet, so a resend rebuilds the same packet from the row alone. Incoming
 * messages are de-duplicated by uuid, stored, added to the chat list and announced.
 */
package com.sankuai.xm.pub.switchs;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.pub.PPubCalendarInfo;
import com.sankuai.xm.pub.PubCalendarInfo;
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

public class CalendarMsgSwitch implements MessageSwitch {
    private PubMgr  mPubMgr;

    public CalendarMsgSwitch(PubMgr pubMgr) {
        mPubMgr = null;
        mPubMgr = pubMgr;
    }

    @Override
    public int sendMessage(PubMessage message) {
        return sendCalendar(message);
    }

    @Override
    public int resendMessage(PubMsgInfo pubMsgInfo) {
        // A resend gets a fresh server stamp and goes through the same store-and-send path. It
        // reports 0 in every case, since nothing is validated.
        pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        sendCalendar(pubMsgInfo);
        return 0;
    }

    @Override
    public void onRecMessage(PubMsgInfo pubMsgInfo) {
        // A uuid already in the table means a repeat delivery. It is acked again and dropped, with
        // no new insert or notification.
        PubMsgInfo msgInfo = DBService.getInstance().getMsgTable().getMsg(pubMsgInfo.msgUuid);
        if (msgInfo != null) {//重复消息
            mPubMgr.ackOnePubMsgOrSync(pubMsgInfo.msgId, pubMsgInfo.sender, pubMsgInfo.category);
            PubLog.log("CalendarmsgHandler.onRecvMessage, duplicate msg, uuid=" + pubMsgInfo.msgUuid + ", msgId=" + pubMsgInfo.msgId);
            return;
        }
        // Received calendar rows get fileStatus 14 and flag 4095, the same values the custom and
        // emotion switches set on receipt.
        pubMsgInfo.fileStatus = 14;
        pubMsgInfo.flag = 4095;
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
     * Returns 4 when sends are too frequent. Otherwise it builds the row, sends it, records the
     * send time and returns 0. This public overload is the entry for new messages, while resends
     * call the PubMsgInfo overload directly.
     */
    public int sendCalendar(PubMessage message) {
        int ret = 0;
        long ts = System.currentTimeMillis();
        if (mPubMgr.isSendFrequency(ts)) {
            ret = 4;
        } else {
            PubCalendarInfo info = (PubCalendarInfo) message.body;
            PubMsgInfo msgInfo = createCalendarMsg(info);
            msgInfo.category = message.category;
            msgInfo.pubUid = message.pubUid;
            msgInfo.peerUid = message.peerUid;
            msgInfo.extension = message.extension;
            sendCalendar(msgInfo);
            mPubMgr.setLastSendTs(ts);
        }
        return ret;
    }

    /**
     * Marks the row msgStatus 3, posts its insert and refreshes the chat list, then marshals the
     * packet. The column-to-field mapping here must mirror createCalendarMsg (for example,
     * reserve64_1 is dtstart in both), or resent messages would carry mismatched values.
     */
    private void sendCalendar(PubMsgInfo pubMsgInfo) {
        pubMsgInfo.msgStatus = 3;
        pubMsgInfo.fileStatus = 4;
        pubMsgInfo.flag = 4095;
        DBAddMsgTask task = new DBAddMsgTask(mPubMgr, pubMsgInfo, true);
        PubWorker.getInstance().post(task);

        mPubMgr.updateChatList(pubMsgInfo);

        PPubCalendarInfo info = new PPubCalendarInfo();
        info.setAppId(LoginMyInfo.getInstance().getAppId());
        info.dtstart = pubMsgInfo.reserve64_1;
        info.dtend = pubMsgInfo.reserve64_2;
        info.calendarID = pubMsgInfo.reserve64_3;
        info.summary = pubMsgInfo.content_reserve1;
        info.location = pubMsgInfo.content_reserve2;
        info.trigger = pubMsgInfo.content_reserve3;
        info.participant = pubMsgInfo.reserve_string1;
        info.remark = pubMsgInfo.reserve_string2;
        byte[] body = info.marshall();
        sendMsg(pubMsgInfo, body);
    }

    /**
     * Summary, location and trigger go into content_reserve1..3. Participant and remark go into
     * reserve_string1..2. dtstart, dtend and calendarID go into reserve64_1..3. content is left as
     * an empty string.
     */
    private PubMsgInfo createCalendarMsg(PubCalendarInfo calendarInfo) {
        PubMsgInfo msgInfo = new PubMsgInfo();
        msgInfo.msgtype = 5;
        msgInfo.sender = mPubMgr.getMyUid();
        msgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginMyInfo.getInstance().getNick();
        msgInfo.msgUuid = mPubMgr.getMsgUUID();
        msgInfo.dir = 0;
        msgInfo.content = "";
        msgInfo.content_reserve1 = calendarInfo.summary;
        msgInfo.content_reserve2 = calendarInfo.location;
        msgInfo.content_reserve3 = calendarInfo.trigger;
        msgInfo.reserve_string1 = calendarInfo.participant;
        msgInfo.reserve_string2 = calendarInfo.remark;
        msgInfo.reserve64_1 = calendarInfo.dtstart;
        msgInfo.reserve64_2 = calendarInfo.dtend;
        msgInfo.reserve64_3 = calendarInfo.calendarID;

        return msgInfo;
    }

    /**
     * Converts the row into packet header info and posts the send task with the marshalled body on
     * PubWorker.
     */
    private void sendMsg(PubMsgInfo pubMsgInfo, byte[] body) {
        PubSendPacketInfo sendPacketInfo = PubMsgHelper.pubMsgInfo2PacketInfo(pubMsgInfo);
        SendPubMsgTask sendTask = new SendPubMsgTask(mPubMgr, sendPacketInfo, body);
        PubWorker.getInstance().post(sendTask);
    }
}
