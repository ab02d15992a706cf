/*
 * Records event messages for one IMMgr. sendMessage routes to sendEvent or sendGrpEvent, which
 * apply the send-rate check and build a MsgInfo from the IMEventInfo text and type. They pass it
 * to sendEventDefault and then record the send time. sendEventDefault, also used on resend, stores
 * through addMsg2DB and updates the chat list without building any protocol packet. Incoming
 * events get the same UUID deduplication, storage and listener notification as the other handlers,
 * with category 1 for one-to-one chats and 2 for groups.
 */
package com.sankuai.xm.im.handler;

import com.sankuai.xm.im.IMEventInfo;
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
import com.sankuai.xm.protobase.ProtoWorker;

public class EventMsgHandler implements IMsgHandler {
    private IMMgr mIMMgr = null;

    public EventMsgHandler(IMMgr mgr) {
        mIMMgr = mgr;
    }

    @Override
    public int sendMessage(IMMessage imMessage) {
        // For one-to-one events, a peerAppid of 0 becomes the logged-in app id and is written back
        // into imMessage. The body must be an IMEventInfo or the cast fails.
        if(!imMessage.isGroup){
            if (imMessage.peerAppid == 0) { // 默认消息不考虑跨appid，使用当前appid
                imMessage.peerAppid = LoginMyInfo.getInstance().getAppId();
            }
            return sendEvent(imMessage.peerAppid, imMessage.chatId, imMessage.extension, (IMEventInfo)imMessage.body);
        }
        return sendGrpEvent(imMessage.chatId, imMessage.extension, (IMEventInfo)imMessage.body);
    }

    /**
     * 事件消息重传
     * @param msg message to resend
     */
    @Override
    public int resendMessage(MsgInfo msg) {
        // Only sstamp is refreshed before another database write is queued for the same MsgInfo
        // and UUID. There is no rate check, and 0 is always returned.
        msg.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
        sendEventDefault(msg);
        return 0;
    }

    @Override
    public void onRecvMessage(MsgInfo msg) {
        // A UUID already in the one-to-one table is treated as a redelivery: it is acknowledged
        // again with category 1 and not stored or announced twice.
        MsgInfo dbMsg = DBService.getInstance().getMsgTable().getMsg(msg.msgUuid);
        if (dbMsg != null) {
            mIMMgr.ackOneMsg(1, msg.msgId);
            IMLog.log("EventMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
            return;
        }
        msg.fileStatus = 14;
        msg.flag = -1;
        // Storage is queued on the ProtoWorker, but the chat list update and listener notification
        // happen at once on the calling thread.
        DBAddMsgTask task = new DBAddMsgTask(this, msg);
        ProtoWorker.getInstance().post(task);
        mIMMgr.updateChatList(msg);
        mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(msg));
    }

    @Override
    public void onRecvGrpMessage(MsgInfo msg) {
        // Group variant: it checks the group table and acknowledges with category 2.
        MsgInfo dbMsg = DBService.getInstance().getGrpMsgTable().getGrpMsg(msg.msgUuid);
        if (dbMsg != null) {
            mIMMgr.ackOneMsg(2, msg.msgId);
            IMLog.log("EventMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
            return;
        }
        msg.fileStatus = 14;
        msg.flag = -1;
        DBAddGrpMsgTask task = new DBAddGrpMsgTask(this, msg);
        ProtoWorker.getInstance().post(task);
        mIMMgr.updateChatList(msg);
        mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(msg));
    }

    @Override
    public void onAckMessage(int category, long msgId) {
        mIMMgr.ackOneMsg(category, msgId);
    }

    /**
     * send event message
     * @param toAppid peer appid
     * @param peerUid the peer to send default event message
     * @param extension extension string of the message
     * @param defaultEvent event to send
     * @return errorCode, 0 on success, 4 when sending too frequently
     */
    public int sendEvent(short toAppid, long peerUid, String extension, IMEventInfo defaultEvent) {
        int ret = 0;
        long now = System.currentTimeMillis();
        // If isSendFrequency(now) is true, 4 is returned and nothing is stored or timestamped.
        // Otherwise the record is queued, setLastSendTs gets the same now, and 0 is returned.
        if(!mIMMgr.isSendFrequency(now)) {
            MsgInfo msg = createEventMsgInfo(defaultEvent);
            msg.recver = peerUid;
            msg.slId = peerUid;
            msg.peerAppid = toAppid;
            msg.category = 1;
            msg.extension = extension;
            sendEventDefault(msg);

            mIMMgr.setLastSendTs(now);
        } else {
            ret = 4;
        }
        return ret;
    }

    /**
     * store an event message locally; events are not sent over the network
     * @param msg created MsgInfo object
     */
    private void sendEventDefault(MsgInfo msg) {
        // msgStatus 5 differs from the 3 set by the emotion and custom handlers, while fileStatus
        // and flag match theirs.
        msg.msgStatus = 5;
        msg.fileStatus = 4;
        msg.flag = -1;

        addMsg2DB(msg, true);
        mIMMgr.updateChatList(msg);
    }

    /**
     * Group counterpart of sendEvent: it uses category 2 and no peerAppid, returns the same 0 or
     * 4, and calls setLastSendTs only on success.
     */
    public int sendGrpEvent(long gid, String extension, IMEventInfo eventInfo) {
        int ret = 0;
        long now = System.currentTimeMillis();
        if (!mIMMgr.isSendFrequency(now)) {
            MsgInfo msg = createEventMsgInfo(eventInfo);
            msg.recver = gid;
            msg.slId = gid;
            msg.category = 2;
            msg.extension = extension;
            sendEventDefault(msg);

            mIMMgr.setLastSendTs(now);
        } else {
            ret = 4;
        }
        return ret;

    }

    /**
     * Only text, copied into content, and type, copied into content_reserve1, come from the event.
     * msgtype is 12 and the sender is taken from getMyUid.
     */
    private MsgInfo createEventMsgInfo(IMEventInfo eventInfo) {
        MsgInfo msg = new MsgInfo();
        msg.msgtype = 12;
        msg.sender = mIMMgr.getMyUid();
        msg.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
        msg.fromName = LoginMyInfo.getInstance().getNick();
        msg.msgUuid = mIMMgr.getMsgUUID();
        msg.dir = 0;

        msg.content = eventInfo.text;
        msg.content_reserve1 = eventInfo.type;
        return msg;

    }

    /**
     * Builds the packet header from msg and queues the one-to-one or group send task according to
     * category.
     */
    private void sendMsg(MsgInfo msg, byte[] data) {
        IMSendPacketInfo iInfo = IMMsgHelper.msgInfo2PacketInfo(msg);
        if (msg.category == 1) {
            SendImMsgTask task = new SendImMsgTask(mIMMgr, iInfo, data);
            ProtoWorker.getInstance().post(task);
        } else {
            SendGrpIMMsgTask task = new SendGrpIMMsgTask(mIMMgr, iInfo, data);
            ProtoWorker.getInstance().post(task);
        }
    }

    /**
     * isNotify is forwarded unchanged. Category 1 selects the one-to-one table task and any other
     * value the group task.
     */
    private void addMsg2DB(MsgInfo msg, boolean isNotify) {
        if (msg.category == 1) {
            DBAddMsgTask dbTask = new DBAddMsgTask(mIMMgr, msg, isNotify);
            ProtoWorker.getInstance().post(dbTask);
        } else {
            DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(mIMMgr, msg, isNotify);
            ProtoWorker.getInstance().post(dbTask);
        }
    }
}
