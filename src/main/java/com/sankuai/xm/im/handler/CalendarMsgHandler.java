/*
 * Sends, resends and receives calendar-event messages for one-to-one chats (category 1) and group
 * chats (category 2). sendMessage routes to sendCalendar or sendGrpCalendar, which apply the IMMgr
 * rate limit and copy the event into a MsgInfo through createCalendarMsg. sendCalendarDefault then
 * saves it, updates the chat list, rebuilds a PIMCalendarInfo from those same MsgInfo fields and
 * queues it for sending. Incoming events are dropped if their uuid is already stored; otherwise
 * they are saved and announced, with no file transfer.
 */
package com.sankuai.xm.im.handler;

import com.sankuai.xm.im.IMCalendarInfo;
import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.IMSendPacketInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBAddGrpMsgTask;
import com.sankuai.xm.im.db.task.DBAddMsgTask;
import com.sankuai.xm.im.task.SendGrpIMMsgTask;
import com.sankuai.xm.im.task.SendImMsgTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.proto.im.PIMCalendarInfo;
import com.sankuai.xm.protobase.ProtoWorker;

public class CalendarMsgHandler implements IMsgHandler {
    private IMMgr mIMMgr = null;

    public CalendarMsgHandler(IMMgr imMgr) {
        mIMMgr = imMgr;
    }

    @Override
    public int sendMessage(IMMessage msg) {
        int ret;

        if (!msg.isGroup) {
            if (msg.peerAppid == 0) {
                msg.peerAppid = LoginMyInfo.getInstance().getAppId();
            }
            ret = sendCalendar(msg.peerAppid, msg.chatId, msg.extension, (IMCalendarInfo) msg.body);
        } else {
            ret = sendGrpCalendar(msg.chatId, msg.extension, (IMCalendarInfo) msg.body);
        }

        return ret;
    }

    /**
     * No precondition is checked, so this always returns 0. The stamp is renewed, and the event
     * fields already stored in the MsgInfo are sent again.
     */
    @Override
    public int resendMessage(MsgInfo msgInfo) {
        msgInfo.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());

        sendCalendarDefault(msgInfo);

        return 0;
    }


    @Override
    public void onRecvMessage(MsgInfo msgInfo) {
        // A message whose uuid is already stored is only acknowledged with category 1, so it is
        // never saved or announced twice.
        MsgInfo info = DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid);
        if (info != null) {
            mIMMgr.ackOneMsg(1, msgInfo.msgId);

            IMLog.log("CalendarmsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
            return;
        }

        // Received events are stored with fileStatus 14 and flag -1; unlike voice messages, no
        // download is started.
        msgInfo.fileStatus = 14;
        msgInfo.flag = -1;

        DBAddMsgTask dbTask = new DBAddMsgTask(this, msgInfo);
        ProtoWorker.getInstance().post(dbTask);

        mIMMgr.updateChatList(msgInfo);

        mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(msgInfo));
    }

    @Override
    public void onRecvGrpMessage(MsgInfo msgInfo) {
        // Same as onRecvMessage, but it uses the group table and acks duplicates with category 2.
        MsgInfo info = DBService.getInstance().getGrpMsgTable().getGrpMsg(msgInfo.msgUuid);
        if (info != null) {
            mIMMgr.ackOneMsg(2, msgInfo.msgId);

            IMLog.log("CalendarmsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
            return;
        }

        msgInfo.fileStatus = 14;
        msgInfo.flag = -1;

        DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(this, msgInfo);
        ProtoWorker.getInstance().post(dbTask);

        mIMMgr.updateChatList(msgInfo);

        mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(msgInfo));
    }

    @Override
    public void onAckMessage(int category, final long msgId) {
        mIMMgr.ackOneMsg(category, msgId);
    }


    /**
     * Returns 4 when rate-limited and 0 otherwise. The event fields are not validated, and the
     * last-send time is updated only after the message is queued.
     */
    public int sendCalendar(short toAppId, long to, String extension, IMCalendarInfo calendarInfo) {
        long sendTs = System.currentTimeMillis();

        //Check if it exceeds send frequency
        if (mIMMgr.isSendFrequency(sendTs)) return 4;

        MsgInfo msgInfo = createCalendarMsg(calendarInfo);

        msgInfo.category = 1;
        msgInfo.recver = to;
        msgInfo.slId = to;
        msgInfo.peerAppid = toAppId;
        msgInfo.extension = extension;

        sendCalendarDefault(msgInfo);

        //Set time stamp
        mIMMgr.setLastSendTs(sendTs);

        return 0;
    }

    private void sendCalendarDefault(MsgInfo msgInfo) {
        // Every send or resend stores status 3, fileStatus 4 and flag -1, then saves as a new
        // message (true) in the table chosen by category.
        msgInfo.msgStatus = 3;
        msgInfo.fileStatus = 4;
        msgInfo.flag = -1;

        //Add into database
        if (msgInfo.category == 1) {
            DBAddMsgTask dbTask = new DBAddMsgTask(mIMMgr, msgInfo, true);
            ProtoWorker.getInstance().post(dbTask);
        } else {
            DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(mIMMgr, msgInfo, true);
            ProtoWorker.getInstance().post(dbTask);
        }

        //Update last view in chat table
        mIMMgr.updateChatList(msgInfo);

        //Build message body
        PIMCalendarInfo calendar = new PIMCalendarInfo();
        // The body must read its fields from the same MsgInfo slots that createCalendarMsg fills,
        // for example summary in content_reserve1 and dtstart in reserve64_1. A resend depends on
        // that mapping to rebuild the event.
        calendar.setAppId(LoginMyInfo.getInstance().getAppId());
        calendar.dtstart = msgInfo.reserve64_1;
        calendar.dtend = msgInfo.reserve64_2;
        calendar.calendarID = msgInfo.reserve64_3;
        calendar.summary = msgInfo.content_reserve1;
        calendar.location = msgInfo.content_reserve2;
        calendar.trigger = msgInfo.content_reserve3;
        calendar.participant = msgInfo.reserve_string1;
        calendar.remark = msgInfo.reserve_string2;

        byte[] msg = calendar.marshall();

        //Build message header
        IMSendPacketInfo imSendInfo = IMMsgHelper.msgInfo2PacketInfo(msgInfo);

        //Send single chat message
        if (msgInfo.category == 1) {
            //Add into sending queue
            SendImMsgTask sendImTask = new SendImMsgTask(mIMMgr, imSendInfo, msg);
            ProtoWorker.getInstance().post(sendImTask);
        } else {
            //Add into sending queue
            //Send group chat message
            SendGrpIMMsgTask sendGrpImTask = new SendGrpIMMsgTask(mIMMgr, imSendInfo, msg);
            ProtoWorker.getInstance().post(sendGrpImTask);
        }
    }

    /**
     * Same as sendCalendar, but with category 2 and the group id as recver and slId, and no
     * peerAppid.
     */
    public int sendGrpCalendar(long gid, String extension, IMCalendarInfo calendarInfo) {
        long sendTs = System.currentTimeMillis();

        //Check if it exceeds send frequency
        if (mIMMgr.isSendFrequency(sendTs)) return 4;

        MsgInfo msgInfo = createCalendarMsg(calendarInfo);

        msgInfo.category = 2;
        msgInfo.recver = gid;
        msgInfo.slId = gid;
        msgInfo.extension = extension;

        sendCalendarDefault(msgInfo);

        //Set time stamp
        mIMMgr.setLastSendTs(sendTs);

        return 0;
    }

    /**
     * The uuid comes from IMMgr, and content is left empty because all event data lives in the
     * reserve fields.
     */
    private MsgInfo createCalendarMsg(IMCalendarInfo calendarInfo) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.msgtype = 5;
        msgInfo.sender = mIMMgr.getMyUid();
        msgInfo.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginMyInfo.getInstance().getNick();
        msgInfo.msgUuid = mIMMgr.getMsgUUID();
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
}
