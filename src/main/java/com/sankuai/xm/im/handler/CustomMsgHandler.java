/*
 * Sends and receives custom template messages for one IMMgr. sendMessage applies the send-rate
 * check, builds a MsgInfo from the IMCustomInfo body and passes it to sendCustomDefault.
 * resendMessage reuses that same method, which queues a local database write, updates the chat
 * list, marshals a PIMCustomInfo and queues the network send on the ProtoWorker. Received messages
 * whose UUID is already stored are acknowledged again and dropped; others are stored and announced
 * to listeners. Category 1 marks one-to-one chats and 2 marks groups, and it selects the table and
 * task at every step.
 */
package com.sankuai.xm.im.handler;

import com.sankuai.xm.im.IMCustomInfo;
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
import com.sankuai.xm.proto.im.PIMCustomInfo;
import com.sankuai.xm.protobase.ProtoWorker;

public class CustomMsgHandler implements IMsgHandler {
    /**
     * Manager given at construction; it supplies the rate check, timestamps, UUIDs, chat list
     * updates and acknowledgements.
     */
    private IMMgr mIMMgr = null;

    public CustomMsgHandler(IMMgr mgr) {
        mIMMgr = mgr;
    }

    public IMMgr getIMMgr() {
        return mIMMgr;
    }

    /**
     * When isSendFrequency(now) is true, nothing is built or queued and 4 is returned. A return of
     * 0 only means the tasks were queued. A peerAppid of 0 is replaced by the logged-in app id and
     * written back into imMessage, so the caller sees the filled value.
     */
    @Override
    public int sendMessage(IMMessage imMessage) {
        // 4: sending too frequently, 0: success
        int ret = 4;
        long now = System.currentTimeMillis();
        if(!mIMMgr.isSendFrequency(now)){
            ret = 0;

            // The body must be an IMCustomInfo; any other type fails at this cast.
            MsgInfo msg = createCustomMsgInfo((IMCustomInfo)imMessage.body);
            if(!imMessage.isGroup) {
                if (imMessage.peerAppid == 0) { // 默认消息不考虑跨appid，使用当前appid
                    imMessage.peerAppid = LoginMyInfo.getInstance().getAppId();
                }
                msg.peerAppid = imMessage.peerAppid;
                msg.category = 1;
            } else {
                msg.category = 2;
            }
            // For both chat kinds chatId serves as receiver and session id; peerAppid is set only
            // for one-to-one messages.
            msg.recver = msg.slId = imMessage.chatId;
            msg.extension = imMessage.extension;
            sendCustomDefault(msg);
        }
        return ret;
    }

    /**
     * 自定义消息重传
     * @param msg message to resend
     */
    @Override
    public int resendMessage(MsgInfo msg) {
        // Only sstamp is refreshed, so the UUID and content of the earlier attempt are reused.
        // Resends skip the rate check and always return 0.
        msg.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
        sendCustomDefault(msg);
        return 0;
    }

    @Override
    public void onRecvMessage(MsgInfo msg) {
        // A UUID already in the one-to-one table means a redelivery: the message id is
        // acknowledged again under category 1 and nothing is stored or announced twice.
        MsgInfo dbMsg = DBService.getInstance().getMsgTable().getMsg(msg.msgUuid);
        if (dbMsg != null) {
            mIMMgr.ackOneMsg(1, msg.msgId);
            IMLog.log("CustomMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
            return;
        }
        msg.fileStatus = 14;
        msg.flag = -1;
        // The storage task is given this handler, while outgoing messages pass the manager.
        // Storage is queued on the ProtoWorker, but the chat list update and listener notification
        // run right away on the calling thread.
        DBAddMsgTask task = new DBAddMsgTask(this, msg);
        ProtoWorker.getInstance().post(task);
        mIMMgr.updateChatList(msg);
        mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(msg));
    }

    @Override
    public void onRecvGrpMessage(MsgInfo msg) {
        // Same flow as onRecvMessage, but it checks the group table and acknowledges under
        // category 2.
        MsgInfo dbMsg = DBService.getInstance().getGrpMsgTable().getGrpMsg(msg.msgUuid);
        if (dbMsg != null) {
            mIMMgr.ackOneMsg(2, msg.msgId);
            IMLog.log("CustomMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgId=" + msg.msgId);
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
     * send custom message
     * @param msg created MsgInfo object
     */
    private void sendCustomDefault(MsgInfo msg) {
        // These status values are set on the same object that the queued database and send tasks
        // receive.
        msg.msgStatus = 3;
        msg.fileStatus = 4;
        msg.flag = -1;

        // msg2DB
        if (msg.category == 1) {
            DBAddMsgTask task = new DBAddMsgTask(mIMMgr, msg, true);
            ProtoWorker.getInstance().post(task);
        } else {
            DBAddGrpMsgTask task = new DBAddGrpMsgTask(mIMMgr, msg, true);
            ProtoWorker.getInstance().post(task);
        }

        mIMMgr.updateChatList(msg);

        // Fields are read back from the slots createCustomMsgInfo filled: templateName from
        // content_reserve1, contentTitle from content_reserve2, link from content_reserve3 and
        // linkName from reserve_string1. A MsgInfo passed to resendMessage must keep those slots
        // filled.
        PIMCustomInfo pCustomInfo = new PIMCustomInfo();
        pCustomInfo.setAppId(LoginMyInfo.getInstance().getAppId());
        pCustomInfo.templateName = msg.content_reserve1;
        pCustomInfo.contentTitle = msg.content_reserve2;
        pCustomInfo.link = msg.content_reserve3;
        pCustomInfo.content = msg.content;
        pCustomInfo.linkName = msg.reserve_string1;

        byte[] message = pCustomInfo.marshall();

        IMSendPacketInfo iInfo = IMMsgHelper.msgInfo2PacketInfo(msg);

        if (msg.category == 1) {
            SendImMsgTask task = new SendImMsgTask(mIMMgr, iInfo, message);
            ProtoWorker.getInstance().post(task);
        } else {
            SendGrpIMMsgTask task = new SendGrpIMMsgTask(mIMMgr, iInfo, message);
            ProtoWorker.getInstance().post(task);
        }
    }

    /**
     * Sender uid and nick come from LoginMyInfo, with a fresh UUID and sstamp, dir 0 and msgtype
     * 13. Receiver, category and extension are left for sendMessage.
     */
    private MsgInfo createCustomMsgInfo(IMCustomInfo customInfo) {
        MsgInfo msg = new MsgInfo();
        msg.msgtype = 13;
        msg.sender = LoginMyInfo.getInstance().getUid();
        msg.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
        msg.fromName = LoginMyInfo.getInstance().getNick();
        msg.msgUuid = mIMMgr.getMsgUUID();
        msg.dir = 0;
        msg.content = customInfo.content;
        msg.content_reserve1 = customInfo.templateName;
        msg.content_reserve2 = customInfo.contentTitle;
        msg.content_reserve3 = customInfo.link;
        msg.reserve_string1 = customInfo.linkName;
        return msg;

    }

}
