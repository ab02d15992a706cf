/*
 * Sends, resends and receives voice messages for one-to-one chats (category 1) and group chats
 * (category 2). On send, sendMessage routes to sendVoiceMail or sendGrpVoiceMail. These check the
 * rate limit and the recording, build a MsgInfo through createAudioMsgInfo, and pass it to
 * sendVoiceMailDefault, which saves it and then either posts an upload task or, when a url is
 * already present (a forward), sends the protocol packet at once. onUploadRes continues an upload:
 * result 4 moves the file to its cache name and sends the packet, and result 3 stores status 4 and
 * reports it. Incoming messages are dropped if their uuid is already stored; otherwise they are
 * saved, announced and queued for download. The shared IMMgr supplies stamps, the IM folder, acks
 * and the last-send time used by the rate limit.
 */
package com.sankuai.xm.im.handler;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.IMAudioInfo;
import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.IMSendPacketInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBAddGrpMsgTask;
import com.sankuai.xm.im.db.task.DBAddMsgTask;
import com.sankuai.xm.im.download2.DownloadManager;
import com.sankuai.xm.im.download2.DownloadRequest;
import com.sankuai.xm.im.http.task.UploadVoiceMailTask;
import com.sankuai.xm.im.task.CBOnSendMessageStatusTask;
import com.sankuai.xm.im.task.SendGrpIMMsgTask;
import com.sankuai.xm.im.task.SendImMsgTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.proto.im.PIMAudioInfo;
import com.sankuai.xm.protobase.ProtoWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;

import java.io.File;
import java.util.UUID;

public class AudioMsgHandler implements IMsgHandler {
    /**
     * Shared manager set once by the constructor; every method reads stamps, folders and chat-list
     * updates through it.
     */
    private IMMgr mIMMgr = null;

    public AudioMsgHandler(IMMgr imMgr) {
        mIMMgr = imMgr;
    }

    public IMMgr getIMMgr() {
        return mIMMgr;
    }

    @Override
    public int sendMessage(IMMessage msg) {
        int ret;

        // One-to-one sends need a peer app id, and 0 is read as "same app as the logged-in user".
        // The body is cast to IMAudioInfo, so any other body type throws ClassCastException.
        if (!msg.isGroup) {
            if (msg.peerAppid == 0) {
                msg.peerAppid = LoginMyInfo.getInstance().getAppId();
            }
            ret = sendVoiceMail(msg.peerAppid, msg.chatId, msg.extension, (IMAudioInfo) msg.body);
        } else {
            ret = sendGrpVoiceMail(msg.chatId, msg.extension, (IMAudioInfo) msg.body);
        }

        return ret;
    }

    @Override
    public int resendMessage(MsgInfo msgInfo) {
        int ret = 0;
        File vmFile = new File(msgInfo.content);

        // Resend needs the file at content to exist, unless it is a forward (it has a url). If it
        // is missing, 3 is returned and the message is untouched. sstamp is refreshed so the
        // resent message gets a new stamp.
        if (!isForwardMessage(msgInfo.content_reserve1) && !vmFile.exists()) {
            ret = 3;
        } else {
            msgInfo.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
            // sendVoiceMailDefault decides again from content_reserve1 whether to upload, so a
            // forward resend skips the upload and a local one uploads the file again.
            sendVoiceMailDefault(msgInfo);
        }

        return ret;
    }


    @Override
    public void onRecvMessage(MsgInfo msgInfo) {
        IMLog.log("AudioMsgHandler.onRecvMessage, original=" + msgInfo.content_reserve2 + ", from=" +
                msgInfo.sender + ", to=" + msgInfo.recver + ", uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);


        // A message whose uuid is already in the single-chat table is acknowledged with category 1
        // and ignored, so redelivery never stores or announces it twice.
        MsgInfo info = DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid);
        if (info != null) {
            mIMMgr.ackOneMsg(1, msgInfo.msgId);

            IMLog.log("AudioMsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgid=" + msgInfo.msgId);
            return;
        }

        String imFolder = mIMMgr.getIMFolder();
        // The local path is the IM folder plus a cache name derived from the download url in
        // content_reserve1. onUploadRes uses the same rule on the sending side, so a url maps to
        // one cache file name.
        msgInfo.content = imFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1);
        msgInfo.flag = -1;

        // The save is posted to ProtoWorker rather than run here, so the chat list update and the
        // notification below do not wait for it.
        DBAddMsgTask dbTask = new DBAddMsgTask(this, msgInfo);
        ProtoWorker.getInstance().post(dbTask);

        //Update chatlist table
        mIMMgr.updateChatList(msgInfo);

        mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(msgInfo));

        //Trigger download task
        DownloadRequest request = new DownloadRequest(1, msgInfo.content_reserve1, msgInfo.reserve_string3, msgInfo);
        DownloadManager.getInstance().addRequest(request);
        DownloadManager.getInstance().start();
    }

    @Override
    public void onRecvGrpMessage(MsgInfo msgInfo) {
        IMLog.log("AudioMsgHandler.onRecvGrpMessage, original=" + msgInfo.content_reserve2 + ", from=" + msgInfo.sender + ", to=" + msgInfo.recver + ", uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);

        // Same flow as onRecvMessage, but it checks and writes the group table and acks duplicates
        // with category 2.
        MsgInfo info = DBService.getInstance().getGrpMsgTable().getGrpMsg(msgInfo.msgUuid);
        if (info != null) {
            mIMMgr.ackOneMsg(2, msgInfo.msgId);

            IMLog.log("AudioMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msgInfo.msgUuid + ", msgid=" + msgInfo.msgId);
            return;
        }

        String imFolder = mIMMgr.getIMFolder();
        msgInfo.content = imFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1);
        msgInfo.flag = -1;

        DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(this, msgInfo);
        ProtoWorker.getInstance().post(dbTask);

        mIMMgr.updateChatList(msgInfo);

        mIMMgr.notifyRecvMessage(IMMsgHelper.msgInfo2IMMessage(msgInfo));

        DownloadRequest request = new DownloadRequest(1, msgInfo.content_reserve1, msgInfo.reserve_string3, msgInfo);
        DownloadManager.getInstance().addRequest(request);
        DownloadManager.getInstance().start();
    }

    @Override
    public void onAckMessage(int category, final long msgId) {
        mIMMgr.ackOneMsg(category, msgId);
    }

    /**
     * Returns 0 when queued, 4 when rate-limited, 6 for a non-.amr path, 3 for a missing file, 5
     * for a file over 3 MiB, 12 for one under 200 bytes, and 14 for a forward with no file path.
     * Each rejection returns before anything is stored.
     */
    public int sendVoiceMail(short toAppId, long to, String extension, IMAudioInfo body) {
        int ret = 0;
        long sendTs = System.currentTimeMillis();

        //Check if it exceeds send frequency
        if (mIMMgr.isSendFrequency(sendTs)) return 4;

        long fileSize = 0;
        //Forward message
        boolean isForward = isForwardMessage(body.url);
        // Without a url, body.filepath must be non-null, since endsWith is called on it directly.
        if (!isForward) {
            String filepath = body.filepath;
            //Only amr files are accepted
            if (!filepath.endsWith(".amr")) {
                ret = 6;
                return ret;
            }

            File fVoiceMail = new File(filepath);
            if (!fVoiceMail.exists()) {
                ret = 3;
                return ret;
            }

            // The length is kept for reserve64_1. A forward never reaches this line, so its size
            // stays 0.
            fileSize = fVoiceMail.length();
            //size > 3M
            if (fVoiceMail.length() > 3 * 1024 * 1024) {
                ret = 5;
                return ret;
            }
            //size < 200 bytes
            if (fVoiceMail.length() < 200) {
                ret = 12;
                return ret;
            }
        } else if (TextUtils.isEmpty(body.filepath)) {
            //In forward message, file path must be set
            ret = 14;
            return ret;
        }

        MsgInfo msgInfo = createAudioMsgInfo(body, fileSize, isForward);

        msgInfo.peerAppid = toAppId;
        msgInfo.recver = to;
        // For one-to-one chats the session id is the peer uid, the same value as recver.
        msgInfo.slId = to;
        msgInfo.category = 1;
        msgInfo.extension = extension;

        sendVoiceMailDefault(msgInfo);

        //Set time stamp
        mIMMgr.setLastSendTs(sendTs);

        return ret;
    }

    //Send voice mail
    private void sendVoiceMailDefault(MsgInfo msgInfo) {
        // This is the logged-in user's own app id, passed to the upload task together with the uid
        // and cookie.
        short toAppId = LoginMyInfo.getInstance().getAppId();
        boolean isForward = isForwardMessage(msgInfo.content_reserve1);

        // Status 3 is stored before saving. A forward already has its url, so it gets fileStatus 4
        // and flag 14 and needs no upload. A local file starts at fileStatus 1 and flag -1.
        msgInfo.msgStatus = 3;
        //Forward message
        if (!isForward) {
            msgInfo.fileStatus = 1;
            msgInfo.flag = -1;
        } else {
            msgInfo.fileStatus = 4;
            msgInfo.flag = 14;
        }
        //Add into database
        addMsg2DB(msgInfo, true);

        //Update chat table
        mIMMgr.updateChatList(msgInfo);

        // For uploads the packet is not sent here; the only other call to sendPIMVoiceMailInfo is
        // in onUploadRes for result 4. The upload task is given this handler.
        if (!isForward) {
            UploadVoiceMailTask task = new UploadVoiceMailTask(this, msgInfo, toAppId, LoginMyInfo.getInstance().getUid(),
                    LoginMyInfo.getInstance().getCookie());
            AsyncExecutor.getInstance().post(task);
        } else {
            sendPIMVoiceMailInfo(msgInfo);
        }
    }

    /**
     * Applies the same checks and return codes as sendVoiceMail. The only differences are category
     * 2, the group id as recver and slId, and no peerAppid.
     */
    public int sendGrpVoiceMail(long gid, String extension, IMAudioInfo body) {
        int ret = 0;
        long sendTs = System.currentTimeMillis();

        //Check if it exceeds send frequency
        if (mIMMgr.isSendFrequency(sendTs)) return 4;

        long fileSize = 0;
        //Forward message
        boolean isForward = isForwardMessage(body.url);
        if (!isForward) {
            String filepath = body.filepath;
            //Only amr files are accepted
            if (!filepath.endsWith(".amr")) {
                ret = 6;
                return ret;
            }

            File fVoiceMail = new File(filepath);
            if (!fVoiceMail.exists()) {
                ret = 3;
                return ret;
            }

            fileSize = fVoiceMail.length();
            //size > 3M
            if (fVoiceMail.length() > 3 * 1024 * 1024) {
                ret = 5;
                return ret;
            }
            //size < 200 bytes
            if (fVoiceMail.length() < 200) {
                ret = 12;
                return ret;
            }
        } else if (TextUtils.isEmpty(body.filepath)) {
            //In forward message, file path must be set
            ret = 14;
            return ret;
        }


        MsgInfo msgInfo = createAudioMsgInfo(body, fileSize, isForward);

        msgInfo.recver = gid;
        msgInfo.slId = gid;
        msgInfo.category = 2;
        msgInfo.extension = extension;

        sendVoiceMailDefault(msgInfo);

        //Update last time stamp
        mIMMgr.setLastSendTs(sendTs);

        return ret;
    }

    /**
     * Builds PIMAudioInfo from the stored MsgInfo: the url from content_reserve1, codec from
     * reserve32_2, duration from reserve32_1 and token from reserve_string3. The short casts
     * truncate, so a duration of 40000 becomes -25536.
     */
    public void sendPIMVoiceMailInfo(MsgInfo msgInfo) {
        //Build message body
        PIMAudioInfo voice = new PIMAudioInfo();
        voice.setAppId(LoginMyInfo.getInstance().getAppId());
        voice.url = msgInfo.content_reserve1;
        voice.codec = (short) msgInfo.reserve32_2;
        voice.duration = (short) msgInfo.reserve32_1;
        voice.stamp = msgInfo.sstamp;
        voice.token = msgInfo.reserve_string3;

        //Send voice mail
        //Build message header
        IMSendPacketInfo imSendInfo = IMMsgHelper.msgInfo2PacketInfo(msgInfo);

        // Only category 1 goes out as a single-chat packet; any other category is sent as a group
        // packet.
        if (msgInfo.category == 1) {
            //Add into sending queue
            SendImMsgTask sendImTask = new SendImMsgTask(mIMMgr, imSendInfo, voice.marshall());
            ProtoWorker.getInstance().post(sendImTask);
        } else {
            //Add into sending queue
            //Send group chat message
            SendGrpIMMsgTask sendGrpImTask = new SendGrpIMMsgTask(mIMMgr, imSendInfo, voice.marshall());
            ProtoWorker.getInstance().post(sendGrpImTask);
        }
    }

    /**
     * Only results 3 and 4 are handled; any other value changes nothing.
     */
    public void onUploadRes(int ret, MsgInfo msgInfo) {
        // Result 3 stores status 4, fileStatus 3 and flag 6. It then updates the chat-list status
        // and posts a status callback with 4 and 3. No packet is sent.
        if (ret == 3) {
            //Update status
            msgInfo.msgStatus = 4;
            msgInfo.fileStatus = 3;
            msgInfo.flag = 6;

            if (msgInfo.category == 1) {
                DBAddMsgTask task = new DBAddMsgTask(msgInfo);
                ProtoWorker.getInstance().post(task);
            } else {
                DBAddGrpMsgTask task = new DBAddGrpMsgTask(msgInfo);
                ProtoWorker.getInstance().post(task);
            }

            mIMMgr.updateChatListStatus(msgInfo);

            CBOnSendMessageStatusTask task = new CBOnSendMessageStatusTask(mIMMgr, msgInfo.msgUuid, 4, 3);
            ProtoWorker.getInstance().post(task);

            //Record log
            LogRecordUtils.logEvent("sender", "cmid", msgInfo.msgUuid);
        } else if (ret == 4) {
            // Result 4 needs content_reserve1 to hold the url by now. The local file is moved to
            // the same cache name receivers compute, content is pointed at it, and the message is
            // saved with fileStatus 4 and flag 542 before the packet is sent.
            String imFolder = mIMMgr.getIMFolder();
            FileUtils.moveFile(msgInfo.content, imFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1));
            msgInfo.content = imFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1);
            msgInfo.msgStatus = 3;
            msgInfo.fileStatus = 4;
            msgInfo.flag = 542;

            if (msgInfo.category == 1) {
                DBAddMsgTask task = new DBAddMsgTask(msgInfo);
                ProtoWorker.getInstance().post(task);
            } else {
                DBAddGrpMsgTask task = new DBAddGrpMsgTask(msgInfo);
                ProtoWorker.getInstance().post(task);
            }
            sendPIMVoiceMailInfo(msgInfo);
        }
    }

    /**
     * True for any non-empty string. Send-time checks pass body.url, and later checks pass
     * content_reserve1, which createAudioMsgInfo copies from body.url, so both agree.
     */
    private boolean isForwardMessage(String url) {
        boolean isForward = false;
        //Forward
        if (url != null && !TextUtils.isEmpty(url)) {
            isForward = true;
        }

        return isForward;
    }

    private MsgInfo createAudioMsgInfo(IMAudioInfo body, long fileSize, boolean isForward) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.msgtype = 2;
        msgInfo.sender = mIMMgr.getMyUid();
        msgInfo.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginMyInfo.getInstance().getNick();
        // A forward gets a random uuid. Otherwise the file name is the uuid, so
        // "/sdcard/voice/ab12.amr" gives "ab12", and sending the same file twice reuses the uuid.
        msgInfo.msgUuid = isForward ? getUuid() : getUuidFromPath(body.filepath);
        msgInfo.dir = 0;

        msgInfo.reserve32_1 = body.duration;
        //1: amr
        msgInfo.reserve32_2 = 1;
        msgInfo.reserve64_1 = fileSize;

        //Used to store download url
        msgInfo.content_reserve1 = body.url;
        //Local file path
        msgInfo.content = body.filepath;
        //Reserve for token
        msgInfo.reserve_string3 = body.token;

        return msgInfo;
    }

    /**
     * Category 1 goes to the single-chat table and anything else to the group table. isNewMsg is
     * passed through to the task.
     */
    private void addMsg2DB(MsgInfo msgInfo, boolean isNewMsg) {
        if (msgInfo.category == 1 ) {
            DBAddMsgTask dbTask = new DBAddMsgTask(mIMMgr, msgInfo, isNewMsg);
            ProtoWorker.getInstance().post(dbTask);
        } else {
            DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(mIMMgr, msgInfo, isNewMsg);
            ProtoWorker.getInstance().post(dbTask);
        }

    }
    /**
     * Takes the text between the last separator and the last dot. If there is no separator,
     * startIndex + 1 is 0, so "ab12.amr" also gives "ab12".
     */
    private String getUuidFromPath(String path) {
        int startIndex = path.lastIndexOf(File.separator);
        int endIndex = path.lastIndexOf(".");
        String uuid = path.substring(startIndex + 1, endIndex);
        return uuid;
    }

    private String getUuid() {
        return UUID.randomUUID().toString();
    }
}
