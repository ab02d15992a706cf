/*
 * Handles voice messages for the pub channel. Outgoing audio is checked, stored, and then either
 * sent at once or uploaded first. Incoming audio is de-duplicated, stored and optionally
 * downloaded. A non-empty url on the message marks it as forwarded: the local file checks and the
 * upload are skipped and the protocol packet is sent directly. Local audio goes through
 * UploadVoiceMailTask, and onUploadRes then either marks the row failed or moves the file into the
 * pub folder and sends the packet. Each send posts a database insert and refreshes the chat list
 * before the network step.
 */
package com.sankuai.xm.pub.switchs;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.proto.pub.PPubAudioInfo;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.pub.PubAudioInfo;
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
import com.sankuai.xm.pub.download2.DownloadManager;
import com.sankuai.xm.pub.download2.DownloadRequest;
import com.sankuai.xm.pub.http.task.UploadVoiceMailTask;
import com.sankuai.xm.pub.task.CBOnSendMessageStatusTask;
import com.sankuai.xm.pub.task.SendPubMsgTask;

import java.io.File;
import java.util.UUID;

public class AudioMsgSwitch implements MessageSwitch {
    private PubMgr mPubMgr;

    public AudioMsgSwitch(PubMgr pubMgr) {
        mPubMgr = null;
        mPubMgr = pubMgr;
    }

    public PubMgr getPubMgr() {
        return mPubMgr;
    }

    @Override
    public int sendMessage(PubMessage message) {
        return sendVoiceMail(message);
    }

    @Override
    public int resendMessage(PubMsgInfo pubMsgInfo) {
        // Only a missing file without a url gives a nonzero code; otherwise this returns 0
        // whatever the send does.
        int code = 0;
        File file = new File(pubMsgInfo.content);
        if (!isForwardMessage(pubMsgInfo.content_reserve1) && !file.exists()) {
            code = 3;
        } else {
            pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
            sendVoiceMail(pubMsgInfo);
        }
        return code;
    }

    @Override
    public void onRecMessage(PubMsgInfo pubMsgInfo) {
        PubLog.log("AudioMsgSwitch.onRecvMessage, original=" + pubMsgInfo.content_reserve2 + ", pubUid=" + pubMsgInfo.pubUid + ", peerUid=" +
                pubMsgInfo.peerUid + ", uuid=" + pubMsgInfo.msgUuid + ", msgId=" + pubMsgInfo.msgId);

        // A uuid already in the message table means a repeat delivery. It is acked again and then
        // dropped, with no insert, chat list update or notification.
        PubMsgInfo msgInfo = DBService.getInstance().getMsgTable().getMsg(pubMsgInfo.msgUuid);
        if (msgInfo != null) {
            mPubMgr.ackOnePubMsgOrSync(pubMsgInfo.msgId, pubMsgInfo.sender, pubMsgInfo.category);
            PubLog.log("AudioMsgHandler.onRecvMessage, duplicate msg, uuid=" + pubMsgInfo.msgUuid + ", msgid=" + pubMsgInfo.msgId);
            return;
        }
        // The local path is built from the url under the pub folder. This is the same name that
        // onUploadRes gives an uploaded file, so sent and received audio share one naming scheme.
        pubMsgInfo.content = mPubMgr.getPubFolder() + FileUtils.getCacheFileName(pubMsgInfo.content_reserve1);
        pubMsgInfo.fileStatus = 11;
        pubMsgInfo.flag = 4095;
        DBAddMsgTask addMsgTask = new DBAddMsgTask(this, pubMsgInfo);
        PubWorker.getInstance().post(addMsgTask);

        mPubMgr.updateChatList(pubMsgInfo);
        mPubMgr.notifyRecvMessage(PubMsgHelper.msgInfo2IMMessage(pubMsgInfo));

        // 需要自动下载
        if (mPubMgr.getAutoDownload()) {
            // The request carries the url and the token from reserve_string3. start is called
            // after every add.
            DownloadRequest request = new DownloadRequest(1, pubMsgInfo.content_reserve1, pubMsgInfo.reserve_string3);
            DownloadManager.getInstance().addRequest(request);
            // 开启下载器
            DownloadManager.getInstance().start();
        }
    }

    @Override
    public void onAckMessage(long msgId, long pubUid, int category) {
        mPubMgr.ackOnePubMsgOrSync(msgId, pubUid, category);
    }

    /**
     * 发送语音
     *
     * @param message 语音消息
     * @return 错误码
     */
    private int sendVoiceMail(PubMessage message) {
        int ret = 0;
        long ts = System.currentTimeMillis();
        // A throttled send returns 4 before any validation, and nothing is stored.
        if (mPubMgr.isSendFrequency(ts)) {
            ret = 4;
        } else {
            PubAudioInfo info = (PubAudioInfo) message.body;
            long fileSize = 0;
            boolean forward = isForwardMessage(info.url);
            if (!forward) {
                // A local file must end in .amr, exist, and be between 200 and 3145728 bytes (3
                // MiB), both inclusive. For example, a 150-byte file returns 12 and a 4 MB file
                // returns 5. These early returns skip setLastSendTs, so a rejected file does not
                // count toward throttling.
                if (!info.filepath.endsWith(".amr")) {
                    return 6;
                } else {
                    File file = new File(info.filepath);
                    if (!file.exists()) {
                        return 3;
                    }
                    fileSize = file.length();
                    if (file.length() > 3145728) {
                        return 5;
                    }
                    if (file.length() < 200) {
                        return 12;
                    }
                }
            } else {
                // Forwarded audio skips the file checks, so fileSize stays 0, but an empty
                // filepath is still rejected with 14.
                if (TextUtils.isEmpty(info.filepath)) {
                    return 14;
                }
            }
            PubMsgInfo msgInfo = createAudioMsgInfo(info, fileSize, forward);
            msgInfo.category = message.category;
            msgInfo.pubUid = message.pubUid;
            msgInfo.peerUid = message.peerUid;
            msgInfo.extension = message.extension;
            // The send time is recorded only after the message has been handed off, so only
            // accepted sends feed the frequency check.
            sendVoiceMail(msgInfo);
            mPubMgr.setLastSendTs(ts);
        }
        return ret;
    }

    /**
     * Serves both first sends and resends, overwriting the row's status with msgStatus 3.
     * Forwarded audio already has a url and is sent as a packet at once. Local audio is uploaded
     * first on AsyncExecutor.
     */
    private void sendVoiceMail(PubMsgInfo pubMsgInfo) {
        short appid = LoginMyInfo.getInstance().getAppId();

        boolean isForward = isForwardMessage(pubMsgInfo.content_reserve1);

        pubMsgInfo.msgStatus = 3;
        if (isForward) {
            pubMsgInfo.fileStatus = 4;
            pubMsgInfo.flag = 14;
        } else {
            pubMsgInfo.fileStatus = 1;
            pubMsgInfo.flag = 4095;
        }
        // The insert is only posted. This method does not wait for it before starting the send or
        // the upload.
        DBAddMsgTask task = new DBAddMsgTask(mPubMgr, pubMsgInfo, true);
        PubWorker.getInstance().post(task);

        mPubMgr.updateChatList(pubMsgInfo);

        if (isForward) { //转发语音
            sendPIMVoiceMailInfo(pubMsgInfo);
        } else { //发送本地语音
            // The task receives this switch together with the login app id, uid and cookie.
            // onUploadRes takes the upload result.
            UploadVoiceMailTask uploadTask = new UploadVoiceMailTask(this, pubMsgInfo, appid, LoginMyInfo.getInstance().getUid(), LoginMyInfo.getInstance().getCookie());
            AsyncExecutor.getInstance().post(uploadTask);
        }
    }

    /**
     * Builds the packet body from the stored row: url from content_reserve1, duration from
     * reserve32_1, codec from reserve32_2 and token from reserve_string3. Duration and codec are
     * cast to short, so only their low 16 bits are sent.
     */
    public void sendPIMVoiceMailInfo(PubMsgInfo msgInfo) {
        PPubAudioInfo info = new PPubAudioInfo();
        info.setAppId(LoginMyInfo.getInstance().getAppId());
        info.url = msgInfo.content_reserve1;
        info.codec = (short) msgInfo.reserve32_2;
        info.duration = (short) msgInfo.reserve32_1;
        info.stamp = msgInfo.sstamp;
        info.token = msgInfo.reserve_string3;
        PubSendPacketInfo sendPacketInfo = PubMsgHelper.pubMsgInfo2PacketInfo(msgInfo);
        SendPubMsgTask sendTask = new SendPubMsgTask(mPubMgr, sendPacketInfo, info.marshall());
        PubWorker.getInstance().post(sendTask);
    }

    /**
     * Result 3 marks the send failed: the row becomes msgStatus 4, fileStatus 3, flag 6, and a
     * status callback reports 4 and 3 for the uuid. Any other result moves the file, sets
     * fileStatus 4, and sends the packet with whatever url content_reserve1 holds.
     */
    public void onUploadRes(int result, PubMsgInfo pubMsgInfo) {
        PubLog.log("statusUploadSuccess : " + result + "audio upload url : " + pubMsgInfo.content_reserve1);

        if (result == 3) {
            pubMsgInfo.msgStatus = 4;
            pubMsgInfo.fileStatus = 3;
            pubMsgInfo.flag = 6;

            DBUpdateMsgTask task1 = new DBUpdateMsgTask(pubMsgInfo);
            PubWorker.getInstance().post(task1);

            CBOnSendMessageStatusTask task2 = new CBOnSendMessageStatusTask(mPubMgr, pubMsgInfo.msgUuid, 4, 3);
            PubWorker.getInstance().post(task2);
            LogRecordUtils.logEvent("sender", "cmid", pubMsgInfo.msgUuid);
        } else {
            // The file is moved before content is overwritten, because moveFile needs the old
            // recorded path as its source.
            String targetPath = mPubMgr.getPubFolder();
            FileUtils.moveFile(pubMsgInfo.content, targetPath + FileUtils.getCacheFileName(pubMsgInfo.content_reserve1));
            pubMsgInfo.content = targetPath + FileUtils.getCacheFileName(pubMsgInfo.content_reserve1);
            pubMsgInfo.msgStatus = 3;
            pubMsgInfo.fileStatus = 4;
            pubMsgInfo.flag = 542;

            DBUpdateMsgTask task = new DBUpdateMsgTask(pubMsgInfo);
            PubWorker.getInstance().post(task);

            sendPIMVoiceMailInfo(pubMsgInfo);
        }
    }

    /**
     * Any non-empty url counts as forwarded. Both null and an empty string mean a local recording.
     */
    private boolean isForwardMessage(String url) {
        return url != null && !TextUtils.isEmpty(url);
    }

    private PubMsgInfo createAudioMsgInfo(PubAudioInfo audioInfo, long fileSize, boolean forward) {
        PubMsgInfo msgInfo = new PubMsgInfo();
        msgInfo.msgtype = 2;
        msgInfo.sender = mPubMgr.getMyUid();
        msgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginMyInfo.getInstance().getNick();
        // A local recording reuses its file name stem as the uuid, so two files with the same stem
        // would share a uuid. Forwarded audio has no local name and gets a random UUID.
        msgInfo.msgUuid = forward ? getUuid() : getUuidFromPath(audioInfo.filepath);
        msgInfo.dir = 0;
        msgInfo.reserve32_1 = audioInfo.duration;
        // The codec is fixed at 1 here, and sendPIMVoiceMailInfo sends it as the packet codec.
        msgInfo.reserve32_2 = 1;
        msgInfo.reserve64_1 = fileSize;
        msgInfo.content_reserve1 = audioInfo.url;
        msgInfo.content = audioInfo.filepath;

        msgInfo.reserve_string3 = audioInfo.token;
        return msgInfo;
    }

    /**
     * Takes the text between the last separator and the last dot: /x/y/1234.amr gives 1234. It is
     * only called for local files, which passed the .amr check, so the last dot is always the
     * extension.
     */
    private String getUuidFromPath(String path) {
        int start = path.lastIndexOf(File.separator);
        int end = path.lastIndexOf(".");
        String uuid = path.substring(start + 1, end);
        return uuid;
    }

    private String getUuid() {
        return UUID.randomUUID().toString();
    }
}
