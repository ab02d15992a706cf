/*
 * Sends and receives location messages (type 9) for one-to-one and group chats. Sending follows
 * one path: sendGPS or sendGrpGPS checks the send rate, createGPSMsgInfo turns the coordinates
 * into scaled integers, and sendGPSDefault stores the message, updates the chat list, builds a
 * PIMGPSInfo packet and posts it by category through sendMsg. There is no upload step, so every
 * message is sent right away. Received messages are deduplicated by uuid, marked with fileStatus
 * 14, stored, added to the chat list and reported.
 */
package com.sankuai.xm.im.handler;

import com.sankuai.xm.im.IMGPSInfo;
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
import com.sankuai.xm.proto.im.PIMGPSInfo;
import com.sankuai.xm.protobase.ProtoWorker;

public class GPSMsgHandler implements IMsgHandler {
    private IMMgr mIMMgr = null;

    public GPSMsgHandler (IMMgr im) {
        super();
        mIMMgr = im;
    }

    @Override
    public int sendMessage(IMMessage msg) {
        int result;

        // A peerAppid of 0 falls back to the logged-in user's app id, and only for one-to-one
        // messages.
        if (!msg.isGroup) {
            if (msg.peerAppid == 0) {
                msg.peerAppid = LoginMyInfo.getInstance().getAppId();
            }
            result = sendGPS(msg.peerAppid, msg.chatId, msg.extension, (IMGPSInfo)msg.body);
        } else {
            result = sendGrpGPS(msg.chatId, msg.extension, (IMGPSInfo)msg.body);
        }
        return result;
    }

    @Override
    public int resendMessage(MsgInfo msg) {
        // Resend always returns 0 because a location message has no file to check. It only
        // refreshes sstamp and sends again.
        int result = 0;
        msg.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
        sendGPSDefault(msg);
        return result;
    }

    @Override
    public void onRecvMessage(MsgInfo msg) {
        // 判断此消息是否已存在
        DBService dbService = DBService.getInstance();
        MsgInfo otherMsg = dbService.getMsgTable().getMsg(msg.msgUuid);
        if (otherMsg != null) {
            // A duplicate is acknowledged with category 1, one-to-one, and skipped without being
            // stored or notified.
            mIMMgr.ackOneMsg(1, msg.msgId);
            IMLog.log("GPSMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
            return;
        }
        msg.fileStatus = 14;
        msg.flag = -1;
        DBAddMsgTask dbAddTask = new DBAddMsgTask(this, msg);
        ProtoWorker.getInstance().post(dbAddTask);

        mIMMgr.updateChatList(msg);

        mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(msg));
    }

    @Override
    public void onRecvGrpMessage(MsgInfo msg) {
        // 判断此消息是否已存在
        DBService dbService = DBService.getInstance();
        MsgInfo otherMsg = dbService.getGrpMsgTable().getGrpMsg(msg.msgUuid);
        if (otherMsg != null) {
            // Group duplicates are acknowledged with category 2.
            mIMMgr.ackOneMsg(2, msg.msgId);
            IMLog.log("GPSMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
            return;
        }
        msg.fileStatus = 14;
        msg.flag = -1;
        DBAddGrpMsgTask dbAddTask = new DBAddGrpMsgTask(this, msg);
        ProtoWorker.getInstance().post(dbAddTask);

        mIMMgr.updateChatList(msg);

        mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(msg));
    }

    @Override
    public void onAckMessage(int category, long key) {
        mIMMgr.ackOneMsg(category, key);
    }

    /**
     * 发送GPS信息
     *
     * @param peerUid 用户ID
     * @param gpsInfo GPS信息
     */
    public int sendGPS(short peerAppId, long peerUid, String extension, IMGPSInfo gpsInfo) {
        // Returns 4 when the send-rate check fails, otherwise 0 after queuing.
        int result = 0;

        long ts = System.currentTimeMillis();
        if (mIMMgr.isSendFrequency(ts)) {
            result = 4;
            return result;
        }

        MsgInfo msgInfo = createGPSMsgInfo(gpsInfo);
        msgInfo.peerAppid = peerAppId;
        msgInfo.recver = peerUid;
        msgInfo.slId = peerUid;
        msgInfo.category = 1;
        msgInfo.extension = extension;

        sendGPSDefault(msgInfo);

        // Rejected attempts do not update the last-send time.
        mIMMgr.setLastSendTs(ts);
        return result;
    }

    private void sendGPSDefault(MsgInfo msgInfo) {
        // Outgoing location messages use the same status values as a file message that already has
        // a URL: msgStatus 3, fileStatus 4, flag -1.
        msgInfo.msgStatus = 3;
        msgInfo.fileStatus = 4;
        msgInfo.flag = -1;

        addMsg2DB(msgInfo, true);

        mIMMgr.updateChatList(msgInfo);

        PIMGPSInfo sendGpsInfo = new PIMGPSInfo();
        sendGpsInfo.setAppId(LoginMyInfo.getInstance().getAppId());

        // The packet carries the scaled integers stored by createGPSMsgInfo, not the original
        // doubles.
        sendGpsInfo.longitude = msgInfo.reserve32_1;
        sendGpsInfo.latitude = msgInfo.reserve32_2;
        sendGpsInfo.name = msgInfo.content_reserve1;

        byte[] msg = sendGpsInfo.marshall();
        sendMsg(msgInfo, msg);
    }

    /**
     * 发送群GPS信息
     */
    public int sendGrpGPS(long groupID, String extension, IMGPSInfo gpsInfo) {
        int result = 0;

        long ts = System.currentTimeMillis();
        if (mIMMgr.isSendFrequency(ts)) {
            result = 4;
            return result;
        }

        MsgInfo msgInfo = createGPSMsgInfo(gpsInfo);
        msgInfo.recver = groupID;
        msgInfo.slId = groupID;
        msgInfo.category = 2;
        msgInfo.extension = extension;

        sendGPSDefault(msgInfo);

        mIMMgr.setLastSendTs(ts);
        return result;
    }

    private MsgInfo createGPSMsgInfo(IMGPSInfo gpsInfo) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.msgtype = 9;

        msgInfo.sender = mIMMgr.getMyUid();
        msgInfo.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginMyInfo.getInstance().getNick();
        msgInfo.msgUuid = mIMMgr.getMsgUUID();
        msgInfo.dir = 0;

        // 经纬度以微度整数存储
        msgInfo.reserve32_1 = (int) (gpsInfo.longitude * 1E6);
        msgInfo.reserve32_2 = (int) (gpsInfo.latitude * 1E6);
        msgInfo.content = "";
        msgInfo.content_reserve1 = gpsInfo.name;
        return msgInfo;
    }

    private void sendMsg(MsgInfo msg, byte[] content) {
        IMSendPacketInfo sendInfo = IMMsgHelper.msgInfo2PacketInfo(msg);

        // Category 1 is sent as a one-to-one message, and anything else is sent as a group
        // message.
        if(msg.category == 1){
            SendImMsgTask sendMsgTask = new SendImMsgTask(mIMMgr, sendInfo, content);
            ProtoWorker.getInstance().post(sendMsgTask);
        }else{
            SendGrpIMMsgTask sendMsgTask = new SendGrpIMMsgTask(mIMMgr, sendInfo, content);
            ProtoWorker.getInstance().post(sendMsgTask);
        }
    }

    private void addMsg2DB(MsgInfo msg, boolean needSendMsg) {
        int msgcategory = msg.category;

        // The store task depends on category, which sendGPS and sendGrpGPS set before calling
        // sendGPSDefault.
        if(msgcategory == 1){
            DBAddMsgTask dbAddTask = new DBAddMsgTask(mIMMgr, msg, needSendMsg);
            ProtoWorker.getInstance().post(dbAddTask);
        }else{
            DBAddGrpMsgTask dbAddTask = new DBAddGrpMsgTask(mIMMgr, msg, needSendMsg);
            ProtoWorker.getInstance().post(dbAddTask);
        }
    }
}
