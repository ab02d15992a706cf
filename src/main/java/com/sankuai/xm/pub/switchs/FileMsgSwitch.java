/*
 * Sends and receives file messages (msgtype 8) through a PubMgr. A new send is throttled and
 * validated, then sendFile(PubMsgInfo) stores the row and updates the chat list. A message with no
 * url yet is uploaded by an UploadFileTask on AsyncExecutor, and onUploadFileRes sends the file
 * descriptor once the upload succeeds. A message that already has a url is described to the server
 * at once. Incoming files are deduplicated by msgUuid and given a local cache path derived from
 * their url. The url field, content_reserve3, picks the upload or forward route on every path.
 */
package com.sankuai.xm.pub.switchs;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.proto.pub.PPubFileInfo;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.pub.PubFileInfo;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.data.PubSendPacketInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBAddMsgTask;
import com.sankuai.xm.pub.db.task.DBUpdateMsgTask;
import com.sankuai.xm.pub.http.task.UploadFileTask;
import com.sankuai.xm.pub.task.CBOnSendMessageStatusTask;
import com.sankuai.xm.pub.task.SendPubMsgTask;

import java.io.File;

public class FileMsgSwitch implements MessageSwitch {
    private PubMgr mPubMgr = null;


    public FileMsgSwitch(PubMgr mgr) {
        this.mPubMgr = mgr;
    }

    public PubMgr getPubMgr() {
        return mPubMgr;
    }

    @Override
    public int sendMessage(PubMessage msg) {
        return sendFile(msg);
    }

    /**
     * A resend skips the throttle and setLastSendTs and keeps its msgUuid but takes a fresh
     * sstamp. It uploads again unless the message already carries a url.
     */
    @Override
    public int resendMessage(PubMsgInfo msgInfo) {
        // 1.再次判断文件是否存在
        File file = new File(msgInfo.content);
        // Only a message without a url needs its local file at content; if that file is missing
        // the method returns 3, leaving sstamp and storage untouched.
        if (!isForwardMessage(msgInfo.content_reserve3) && !file.exists()) {
            return 3;
        }

        // 2.修改sstamp
        msgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());

        // 3.发送
        sendFile(msgInfo);
        return 0;
    }

    @Override
    public void onRecMessage(PubMsgInfo msgInfo) {
        // 1.查询消息是否已存在
        PubMsgInfo msg = DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid);
        // A repeated msgUuid is acked and logged but not stored, listed or announced again.
        if (msg != null) {
            // 2.如果消息已存在,则发送确认,不往下执行
            mPubMgr.ackOnePubMsgOrSync(msgInfo.msgId, msgInfo.sender, msgInfo.category);
            PubLog.log("FileMsgSwitch.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgid=" + msgInfo.msgId);
            return;
        }

        // 3、服务器url保存在content_reserve3里，content里保存的是CacheFileName
        msgInfo.content = mPubMgr.getPubFolder() + FileUtils.getCacheFileName(msgInfo.content_reserve3);

        // 4.插入数据库
        msgInfo.flag = 0xFFF;  // 设置mask，全映射
        // Content now points at a name under getPubFolder() derived from the url by
        // FileUtils.getCacheFileName. No file is fetched here.
        msgInfo.fileStatus = 11;
        DBAddMsgTask task = new DBAddMsgTask(this, msgInfo);
        PubWorker.getInstance().post(task);

        // 5.更新会话
        mPubMgr.updateChatList(msgInfo);

        // 6.通知收到消息回调
        mPubMgr.notifyRecvMessage(PubMsgHelper.msgInfo2IMMessage(msgInfo));
    }

    @Override
    public void onAckMessage(long msgId, long sender, int category) {
        // 1.更新消息状态
        mPubMgr.ackOnePubMsgOrSync(msgId, sender, category);
    }

    public int sendFile(PubMessage msg) {
        // 1.检查频率
        long now = System.currentTimeMillis();
        if (mPubMgr.isSendFrequency(now)) {
            return 4;
        }

        // 2.文件是否存在
        PubFileInfo fileInfo = (PubFileInfo) msg.body;
        // Size starts as the caller's fileInfo.size and is replaced by the real file length for
        // local files, so a forward keeps the size it was given.
        long size = fileInfo.size;
        if (!isForwardMessage(fileInfo.url)) {
            File file = new File(fileInfo.path);
            if (!file.exists()) {
                return 3;
            }
            size = file.length();
            // 2.1大于30M,提示无法发送
            if (file.length() > 31457280L) {
                return 5;
            }
        } else {
            // A forward needs no local file but still needs a non-empty path; otherwise the method
            // returns 14.
            if (TextUtils.isEmpty(fileInfo.path)) {
                return 14;
            }
        }

        // 3.构造文件消息
        PubMsgInfo msgInfo = createFileMsgInfo((PubFileInfo) msg.body, size);
        msgInfo.pubUid = msg.pubUid;
        msgInfo.peerUid = msg.peerUid;
        msgInfo.category = msg.category;
        msgInfo.extension = msg.extension;

        // 4.准备发送文件
        sendFile(msgInfo);

        // The send time is recorded only after the message is accepted, so rejected calls do not
        // move the throttle window.
        mPubMgr.setLastSendTs(now);
        return 0;
    }

    private void sendFile(PubMsgInfo msgInfo) {
        // This is computed once so that the initial fileStatus and the upload-or-send branch below
        // always agree.
        boolean isForwardFile = isForwardMessage(msgInfo.content_reserve3);

        msgInfo.msgStatus = 3;
        msgInfo.flag = 0xFFF;  // 设置mask，全映射
        // Non-forwards start at fileStatus 1. Forwards start at 4, the same value onUploadFileRes
        // sets after a successful upload.
        if (!isForwardFile) {
            msgInfo.fileStatus = 1;
        } else {
            msgInfo.fileStatus = 4;
        }
        // 1.先保存数据库
        DBAddMsgTask task = new DBAddMsgTask(mPubMgr, msgInfo, true);
        PubWorker.getInstance().post(task);

        // 2.更新会话
        mPubMgr.updateChatList(msgInfo);

        // 3.上传文件，转发文件不需要上传
        if (!isForwardFile) {
            // The upload runs on AsyncExecutor rather than PubWorker, with the current uid, appId
            // and cookie, and the task is handed this switch.
            short appId = LoginMyInfo.getInstance().getAppId();
            UploadFileTask uploadTask =
                    new UploadFileTask(this, msgInfo, mPubMgr.getMyUid(), appId, LoginMyInfo.getInstance().getCookie());
            AsyncExecutor.getInstance().post(uploadTask);
        } else {
            sendPIMFileInfo(msgInfo);
        }
    }

    /**
     * Marshals a PPubFileInfo from the stored fields (url, reserve_string1 as id, name, format,
     * size, token) and queues it through sendMsg. createFileMsgInfo does not fill reserve_string1.
     */
    public void sendPIMFileInfo(PubMsgInfo msgInfo) {
        PPubFileInfo fileInfo = new PPubFileInfo();
        fileInfo.setAppId(LoginMyInfo.getInstance().getAppId());
        fileInfo.url = msgInfo.content_reserve3;
        fileInfo.id = msgInfo.reserve_string1;
        fileInfo.name = msgInfo.content_reserve1;
        fileInfo.format = msgInfo.content_reserve2;
        // Narrowing cast: the long size is truncated to int. Local files are capped at 31457280
        // bytes, so they fit; forwards carry their supplied size.
        fileInfo.size = (int) msgInfo.reserve64_1;
        fileInfo.token = msgInfo.reserve_string3;
        byte[] msg = fileInfo.marshall();
        sendMsg(msgInfo, msg);
    }

    /**
     * Code 3 writes msgStatus 4 and fileStatus 3 under flag 6 (bits 1 and 2 only), posts a failure
     * status callback and logs the event. Code 4 writes statuses 3 and 4 under the full mask, then
     * sends the descriptor. Any other code changes nothing.
     */
    public void onUploadFileRes(int code, PubMsgInfo msg) {
        if (code == 3) {  // 上传失败，消息发送失败
            // 1.更新消息信息
            msg.msgStatus = 4;
            msg.fileStatus = 3;
            msg.flag = 6;  // 消息状态和文件状态的掩码
            // 2.更新数据库
            DBUpdateMsgTask task = new DBUpdateMsgTask(msg);
            PubWorker.getInstance().post(task);

            // 3.通知消息状态回调
            CBOnSendMessageStatusTask statusTask = new CBOnSendMessageStatusTask(mPubMgr, msg.msgUuid, 4, 3);
            PubWorker.getInstance().post(statusTask);
            LogRecordUtils.logEvent("sender", "cmid", msg.msgUuid);
        } else if (code == 4) {  // 上传成功
            // 1.更新消息信息
            msg.msgStatus = 3;
            msg.fileStatus = 4;
            msg.flag = 0xFFF;  // 设置mask，全映射
            // 2.更新数据库
            DBUpdateMsgTask task = new DBUpdateMsgTask(msg);
            // The update is posted to PubWorker before sendPIMFileInfo posts the send task to the
            // same worker.
            PubWorker.getInstance().post(task);

            // 3.发送url以及{文件名，扩展名，大小},文件id，token
            sendPIMFileInfo(msg);
        }
    }

    private void sendMsg(PubMsgInfo msgInfo, byte[] msg) {
        // 1.构造发送包
        PubSendPacketInfo packetInfo = PubMsgHelper.pubMsgInfo2PacketInfo(msgInfo);
        // 2.发送
        SendPubMsgTask task = new SendPubMsgTask(mPubMgr, packetInfo, msg);
        PubWorker.getInstance().post(task);
    }

    /**
     * A message counts as forwarded when it already carries a non-empty url; null and "" both mean
     * it must be uploaded.
     */
    private boolean isForwardMessage(String downloadUrl) {
        // 1、已经存在下载URL
        return (downloadUrl != null && !TextUtils.isEmpty(downloadUrl));
    }

    /**
     * Content holds the local path and content_reserve3 the url, which is null or empty for a file
     * that still needs uploading.
     */
    private PubMsgInfo createFileMsgInfo(PubFileInfo fileInfo, long size) {
        PubMsgInfo msgInfo = new PubMsgInfo();
        msgInfo.msgtype = 8;
        msgInfo.sender = mPubMgr.getMyUid();
        msgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginMyInfo.getInstance().getNick();
        msgInfo.msgUuid = mPubMgr.getMsgUUID();
        msgInfo.dir = 0;
        msgInfo.content = fileInfo.path;
        msgInfo.content_reserve1 = fileInfo.name;
        msgInfo.content_reserve2 = fileInfo.format;
        msgInfo.content_reserve3 = fileInfo.url;
        msgInfo.reserve_string3 = fileInfo.token;
        msgInfo.reserve64_1 = size;
        return msgInfo;
    }

}
