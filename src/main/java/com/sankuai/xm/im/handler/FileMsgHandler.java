/*
 * Sends and receives file messages for one-to-one chats (category 1) and group chats (category 2).
 * On send, sendFile or sendGrpFile checks the send rate and either the local file or the URL, then
 * builds a MsgInfo through createFileMsgInfo. sendFileDefault stores that MsgInfo and updates the
 * chat list. It then either posts an UploadFileTask or, when the message already has a URL, sends
 * the PIMFileInfo packet at once. onUploadFileRes continues from an upload result code, marking
 * the message failed or saving it and sending the packet. On receive, duplicates found by uuid are
 * only acknowledged, and new messages get a local cache path, are stored, and are reported.
 */
package com.sankuai.xm.im.handler;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.IMFileInfo;
import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.IMSendPacketInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBAddGrpMsgTask;
import com.sankuai.xm.im.db.task.DBAddMsgTask;
import com.sankuai.xm.im.http.task.UploadFileTask;
import com.sankuai.xm.im.task.CBOnSendMessageStatusTask;
import com.sankuai.xm.im.task.SendGrpIMMsgTask;
import com.sankuai.xm.im.task.SendImMsgTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.proto.im.PIMFileInfo;
import com.sankuai.xm.protobase.ProtoWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.io.File;

public class FileMsgHandler implements IMsgHandler {

    private IMMgr mIMMgr = null;

    public FileMsgHandler(IMMgr im) {
        super();
        mIMMgr = im;
    }

    public IMMgr getIMMgr() {
        return mIMMgr;
    }

    @Override
    public int sendMessage(IMMessage msg) {
        int result;

        // Only one-to-one messages use peerAppid; a value of 0 falls back to the logged-in user's
        // own app id.
        if (!msg.isGroup) {
            if (msg.peerAppid == 0) {
                msg.peerAppid = LoginMyInfo.getInstance().getAppId();
            }
            result = sendFile(msg.peerAppid, msg.chatId, msg.extension, (IMFileInfo)msg.body);
        } else {
            result = sendGrpFile(msg.chatId, msg.extension, (IMFileInfo)msg.body);
        }
        return result;
    }

    @Override
    public int resendMessage(MsgInfo msg) {
        int result = 0;
        // msg.content holds the local path stored by createFileMsgInfo. Resend returns 3 when that
        // file is gone and the message has no URL, and 0 once the message is queued again.
        File file = new File(msg.content);
        // isForwardMessage looks at content_reserve3, which holds the URL, so a message that
        // already has a URL is resent even when its local file is missing.
        if (!isForwardMessage(msg.content_reserve3) && !file.exists()) {
            result = 3;
        } else {
            // A resend gets a fresh sstamp from the current time before it goes through the normal
            // send path.
            msg.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
            sendFileDefault(msg);
        }
        return result;
    }

    @Override
    public void onRecvMessage(MsgInfo msg) {
        // 判断此消息是否已存在
        DBService dbService = DBService.getInstance();
        // Incoming messages are matched by msgUuid against stored one-to-one messages.
        MsgInfo otherMsg = dbService.getMsgTable().getMsg(msg.msgUuid);
        if (otherMsg != null) {
            // A duplicate is still acknowledged with category 1, the group path uses 2, but it is
            // not stored, added to the chat list or notified again.
            mIMMgr.ackOneMsg(1, msg.msgId);
            IMLog.log("FileMsgHandler.onRecvMessage, duplicate msg, uuid=" + msg.msgUuid + ", msgid=" + msg.msgId);
            return;
        }
        // The local path is the IM folder plus a cache file name derived from the URL in
        // content_reserve3. The message is stored with fileStatus 11, and nothing here downloads
        // the file.
        msg.content = mIMMgr.getIMFolder() + FileUtils.getCacheFileName(msg.content_reserve3);
        msg.flag = -1;
        msg.fileStatus = 11;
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
            mIMMgr.ackOneMsg(2, msg.msgId);
            IMLog.log("FileMsgHandler.onRecvMessage, duplicate msg, uuid="
                              + msg.msgUuid + ", msgid=" + msg.msgId);
            return;
        }
        msg.content = mIMMgr.getIMFolder() + FileUtils.getCacheFileName(msg.content_reserve3);
        msg.flag = -1;
        msg.fileStatus = 11;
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
     * 发送文件
     *
     * @param peerUid 对方用户ID
     * @param fileInfo 文件信息
     */
    public int sendFile(short toAppid, long peerUid, String extension, IMFileInfo fileInfo) {
        // Return codes are 4 when sending too often, 3 for a missing local file, 5 for a file over
        // the limit, 14 for a URL with an empty path, and 0 once the message is queued.
        int result = 0;

        long ts = System.currentTimeMillis();
        if (mIMMgr.isSendFrequency(ts)) {
            result = 4;
            return result;
        }
        if(!isForwardMessage(fileInfo.url)) {
            File file = new File(fileInfo.path);
            if (!file.exists()) {
                result = 3;
                return result;
            }
            // The size is stored as an int, but the limit check below uses the long length, so
            // even a file beyond int range is rejected. For example, a 31457281-byte file returns
            // 5, while one of exactly 31457280 bytes passes.
            fileInfo.size = (int)file.length();
            // 判断文件大小 (30 MB)
            if (file.length() > 31457280L) {
                result = 5;
                return result;
            }
        }else{
            // With a URL present no file is read, but the path is still required because
            // createFileMsgInfo stores it as the message content.
            if(TextUtils.isEmpty(fileInfo.path)){
                result = 14;
                return result;
            }
        }

        MsgInfo msgInfo = createFileMsgInfo(fileInfo);
        msgInfo.recver = peerUid;
        msgInfo.slId = peerUid;
        msgInfo.peerAppid = toAppid;
        msgInfo.category = 1;
        msgInfo.extension = extension;

        sendFileDefault(msgInfo);

        // The last-send time is updated only after a message is queued, so rejected attempts do
        // not count toward the rate check.
        mIMMgr.setLastSendTs(ts);
        return result;
    }

    private void sendFileDefault(MsgInfo msg) {
        boolean isForwardMessage = isForwardMessage(msg.content_reserve3);
        // fileStatus is set to 1 when an upload is still needed and to 4 when a URL exists.
        // onUploadFileRes also sets 4 just before it sends the packet.
        msg.msgStatus = 3;
        msg.flag = -1;
        if(!isForwardMessage){
            msg.fileStatus = 1;
        }else{
            msg.fileStatus = 4;
        }

        // The message is stored with needSendMsg set to true before either the upload or the
        // packet send is posted.
        addMsg2DB(msg, true);

        mIMMgr.updateChatList(msg);

        if(!isForwardMessage){
            short appid = LoginMyInfo.getInstance().getAppId();

            // The upload runs on AsyncExecutor rather than ProtoWorker, using the sender, the
            // user's own app id and the login cookie.
            UploadFileTask uploadFileTask = new UploadFileTask(this, msg, msg.sender, appid, LoginMyInfo.getInstance().getCookie());
            AsyncExecutor.getInstance().post(uploadFileTask);
        }else{
            sendPIMFileInfo(msg);
        }
    }

    public void sendPIMFileInfo(MsgInfo msg){
        PIMFileInfo pimFileInfo = new PIMFileInfo();
        pimFileInfo.setAppId(LoginMyInfo.getInstance().getAppId());
        // The packet fields are read back from the MsgInfo columns filled in by createFileMsgInfo.
        // reserve_string1, used as the id, is not set there.
        pimFileInfo.url = msg.content_reserve3;
        pimFileInfo.id = msg.reserve_string1;
        pimFileInfo.name = msg.content_reserve1;
        pimFileInfo.format = msg.content_reserve2;
        pimFileInfo.size = (int)msg.reserve64_1;
        pimFileInfo.token = msg.reserve_string3;

        IMSendPacketInfo sendInfo = IMMsgHelper.msgInfo2PacketInfo(msg);

        // Category 1 goes out as a one-to-one message, and any other category goes out as a group
        // message.
        if(msg.category == 1){
            SendImMsgTask sendMsgTask = new SendImMsgTask(mIMMgr, sendInfo, pimFileInfo.marshall());
            ProtoWorker.getInstance().post(sendMsgTask);
        }else{
            SendGrpIMMsgTask sendMsgTask = new SendGrpIMMsgTask(mIMMgr, sendInfo, pimFileInfo.marshall());
            ProtoWorker.getInstance().post(sendMsgTask);
        }
    }

    public void onUploadFileRes(int result, MsgInfo msg){
        // Result 3 marks the message failed (msgStatus 4, fileStatus 3, flag 6), saves it, updates
        // the chat list status, posts a send-status callback with 4 and 3, and logs an event.
        // Result codes other than 3 and 4 change nothing.
        if(result == 3){
            msg.msgStatus = 4;
            msg.fileStatus = 3;
            msg.flag = 6;
            if(msg.category == 1){
                DBAddMsgTask addMsgTask = new DBAddMsgTask(msg);
                ProtoWorker.getInstance().post(addMsgTask);
            }else{
                DBAddGrpMsgTask addGrpMsgTask = new DBAddGrpMsgTask(msg);
                ProtoWorker.getInstance().post(addGrpMsgTask);
            }
            mIMMgr.updateChatListStatus(msg);

            CBOnSendMessageStatusTask task = new CBOnSendMessageStatusTask(mIMMgr, msg.msgUuid,
                    4, 3);
            ProtoWorker.getInstance().post(task);
            LogRecordUtils.logEvent("sender", "cmid",  msg.msgUuid);
        }else if(result == 4){
            msg.msgStatus = 3;
            msg.fileStatus = 4;
            msg.flag = -1;
            if(msg.category == 1){
                DBAddMsgTask addMsgTask = new DBAddMsgTask(msg);
                ProtoWorker.getInstance().post(addMsgTask);
            }else{
                DBAddGrpMsgTask addGrpMsgTask = new DBAddGrpMsgTask(msg);
                ProtoWorker.getInstance().post(addGrpMsgTask);
            }

            sendPIMFileInfo(msg);
        }
    }

    /**
     * 发送群文件
     */
    public int sendGrpFile(long groupID, String extension, IMFileInfo fileInfo) {
        int result = 0;

        long ts = System.currentTimeMillis();
        if (mIMMgr.isSendFrequency(ts)) {
            result = 4;
            return result;
        }

        if(!isForwardMessage(fileInfo.url)) {
            File file = new File(fileInfo.path);
            if (!file.exists()) {
                result = 3;
                return result;
            }
            fileInfo.size = (int)file.length();
            // 判断文件大小 (30 MB)
            if (file.length() > 31457280L) {
                result = 5;
                return result;
            }
        }else{
            if(TextUtils.isEmpty(fileInfo.path)){
                result = 14;
                return result;
            }
        }

        MsgInfo msgInfo = createFileMsgInfo(fileInfo);
        msgInfo.recver = groupID;
        msgInfo.slId = groupID;
        msgInfo.category = 2;
        msgInfo.extension = extension;

        sendFileDefault(msgInfo);

        mIMMgr.setLastSendTs(ts);

        return result;
    }

    /**
     * Returns true for any non-null, non-empty string. Callers pass the URL field, so "forward"
     * here means that no upload is needed.
     */
    private boolean isForwardMessage(String url){
        return null!=url&&!TextUtils.isEmpty(url);
    }

    /**
     * Builds an outgoing type-8 message with dir 0, a new uuid and the current sstamp. content
     * holds the local path and content_reserve1 to 3 hold the name, format and URL.
     */
    private MsgInfo createFileMsgInfo(IMFileInfo fileInfo) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.msgtype = 8;

        msgInfo.sender = mIMMgr.getMyUid();
        msgInfo.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginMyInfo.getInstance().getNick();
        msgInfo.msgUuid = mIMMgr.getMsgUUID();
        msgInfo.dir = 0;

        // 该类型消息#消息内容为文件路径
        msgInfo.content = fileInfo.path;
        msgInfo.content_reserve1 = fileInfo.name;
        msgInfo.content_reserve2 = fileInfo.format;
        msgInfo.content_reserve3 = fileInfo.url;
        msgInfo.reserve64_1 = fileInfo.size;
        msgInfo.reserve_string3 = fileInfo.token;

        return msgInfo;
    }

    /**
     * Picks the one-to-one or group store task by category, so category must be set before this
     * call.
     */
    private void addMsg2DB(MsgInfo msg, boolean needSendMsg) {
        int msgcategory = msg.category;
        if(msgcategory == 1){
            DBAddMsgTask dbAddTask = new DBAddMsgTask(mIMMgr, msg, needSendMsg);
            ProtoWorker.getInstance().post(dbAddTask);
        }else{
            DBAddGrpMsgTask dbAddTask = new DBAddGrpMsgTask(mIMMgr, msg, needSendMsg);
            ProtoWorker.getInstance().post(dbAddTask);
        }
    }
}
