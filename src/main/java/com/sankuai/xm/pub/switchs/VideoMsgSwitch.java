/*
 * Handles short-video messages in public-account chats. A new local video is checked for path,
 * suffix, detected type, size and duration, then recorded. If the message already carries a video
 * URL, the packet is sent at once. Otherwise UploadVideoTask runs on AsyncExecutor, and
 * onUploadRes either marks the record failed or moves the local files into the pub folder and
 * sends the packet. Received videos are de-duplicated by msgUuid, given local cache paths, stored
 * and announced, and their screenshot is queued for download when auto-download is on.
 */
package com.sankuai.xm.pub.switchs;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.proto.pub.PPubVideoInfo;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.protobase.utils.FileType;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.PubMsgHelper;
import com.sankuai.xm.pub.PubVideoInfo;
import com.sankuai.xm.pub.PubWorker;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.data.PubSendPacketInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBAddMsgTask;
import com.sankuai.xm.pub.db.task.DBUpdateMsgTask;
import com.sankuai.xm.pub.download2.DownloadManager;
import com.sankuai.xm.pub.download2.DownloadRequest;
import com.sankuai.xm.pub.http.task.UploadVideoTask;
import com.sankuai.xm.pub.task.CBOnSendMessageStatusTask;
import com.sankuai.xm.pub.task.SendPubMsgTask;

import java.io.File;
import java.util.UUID;

public class VideoMsgSwitch implements MessageSwitch{
    private PubMgr mPubMgr = null;

    private static final String VIDEO_FILE_TYPE = "mp4";

    public VideoMsgSwitch(PubMgr pubMgr){
        mPubMgr = pubMgr;
    }

    public PubMgr getPubMgr() {
        return mPubMgr;
    }

    @Override
    public int sendMessage(PubMessage message) {
        PubLog.log("VideoMsgSwitch.sendMessage, PubMessage: " + message);
        return sendVideo(message);
    }

    @Override
    public int resendMessage(PubMsgInfo pubMsgInfo) {
        PubLog.log("VideoMsgSwitch.resendMessage, PubMsgInfo: " + pubMsgInfo);
        // content_reserve2 holds the local video path. Without a video URL, if that file is
        // missing, resend returns 3 before anything is changed.
        if (TextUtils.isEmpty(pubMsgInfo.content)) {
            File file = new File(pubMsgInfo.content_reserve2 == null ? "" : pubMsgInfo.content_reserve2);

            if (!file.exists()) {
                return 3;
            }
        }

        // At this point either a URL is present, so sendVideoDefault sends directly, or the local
        // file exists and is uploaded again.
        pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        sendVideoDefault(pubMsgInfo);
        return 0;
    }

    @Override
    public void onRecMessage(PubMsgInfo pubMsgInfo) {
        PubLog.log("VideoMsgSwitch.onRecvMessage, PubMsgInfo: " + pubMsgInfo);

        String path = mPubMgr.getPubFolder();
        PubMsgInfo oldMsg = DBService.getInstance().getMsgTable().getMsg(pubMsgInfo.msgUuid);
        if (oldMsg != null) {
            mPubMgr.ackOnePubMsgOrSync(pubMsgInfo.msgId, pubMsgInfo.sender, pubMsgInfo.category);
            PubLog.log("VideoMsgSwitch.onRecvMessage, duplicate msg, uuid=" + pubMsgInfo.msgUuid + ", msgid=" + pubMsgInfo.msgId);
            return;
        }

        // Each local path is the pub folder plus a cache name derived from a URL: the video path
        // from content and the screenshot path from content_reserve1. onUploadRes builds the same
        // paths for sent videos.
        pubMsgInfo.content_reserve2 = path + FileUtils.getCacheFileName(pubMsgInfo.content);
        pubMsgInfo.content_reserve3 = path + FileUtils.getCacheFileName(pubMsgInfo.content_reserve1);

        pubMsgInfo.flag = 4095;

        DBAddMsgTask task = new DBAddMsgTask(this, pubMsgInfo);
        PubWorker.getInstance().post(task);

        mPubMgr.updateChatList(pubMsgInfo);

        mPubMgr.notifyRecvMessage(PubMsgHelper.msgInfo2IMMessage(pubMsgInfo));

        if (mPubMgr.getAutoDownload()) {
            // Only the URL in content_reserve1, the slot createVideoMsgInfo fills with the
            // screenshot URL, is requested here, along with the token in reserve_string3.
            DownloadRequest request = new DownloadRequest(1, pubMsgInfo.content_reserve1, pubMsgInfo.reserve_string3);
            DownloadManager.getInstance().addRequest(request);
            DownloadManager.getInstance().start();
        }
    }

    @Override
    public void onAckMessage(long msgId, long sender, int category) {
        mPubMgr.ackOnePubMsgOrSync(msgId, sender, category);
    }

    private int sendVideo(PubMessage message) {
        long now = System.currentTimeMillis();
        /**
         * verify frequency
         */
        if (mPubMgr.isSendFrequency(now)) {
            return 4;
        }

        PubVideoInfo body = (PubVideoInfo) message.body;
        long fileSize = 0;
        // The local checks run only when videoUrl is empty, and the first failure returns its
        // code: empty path 14, wrong suffix 6, missing file 3, detected type other than mp4 6,
        // size over 31457280 bytes (30 × 1024 × 1024) 5, empty file 12. When a URL is present none
        // of them run and fileSize stays 0.
        if (TextUtils.isEmpty(body.videoUrl)) {
            if (TextUtils.isEmpty(body.videoPath)) {
                return 14;
            }

            // The suffix test is case-sensitive, so "clip.MP4" returns 6 here even though the
            // later type check ignores case.
            if (!body.videoPath.endsWith(".mp4")) {
                return 6;
            }

            File video = new File(body.videoPath);
            if (!video.exists()) {
                return 3;
            }

            String format = FileType.getFileType(body.videoPath);
            if (!VIDEO_FILE_TYPE.equalsIgnoreCase(format)) {
                return 6;
            }

            // verify content
            fileSize = video.length();
            if (fileSize > 31457280L) {
                return 5;
            }

            //file empty
            if (fileSize <= 0) {
                return 12;
            }

            // Both bounds are inclusive: durations of 1000 and 15000 pass, 999 returns 16 and
            // 15001 returns 15.
            if (body.duration < 1000) {
                return 16;
            }

            if (body.duration > 15000) {
                return 15;
            }
        }

        PubMsgInfo pubMsgInfo = createVideoMsgInfo(body, fileSize, message.category, message.pubUid, message.peerUid, message.extension);
        sendVideoDefault(pubMsgInfo);

        mPubMgr.setLastSendTs(now);
        return 0;
    }

    private void sendVideoDefault(PubMsgInfo pubMsgInfo) {
        // A non-empty content, the video URL, means no upload is needed: the message gets
        // fileStatus 4 and flag 14 and is sent straight away. Without a URL it gets fileStatus 1
        // and flag 4095 and is uploaded first.
        boolean isForward = !TextUtils.isEmpty(pubMsgInfo.content);

        pubMsgInfo.msgStatus = 3;
        if (isForward) {
            pubMsgInfo.fileStatus = 4;
            pubMsgInfo.flag = 14;
        } else {
            pubMsgInfo.fileStatus = 1;
            pubMsgInfo.flag = 4095;
        }

        // The record is queued for storage and added to the chat list before any upload or send
        // starts.
        DBAddMsgTask task = new DBAddMsgTask(mPubMgr, pubMsgInfo, true);
        PubWorker.getInstance().post(task);

        mPubMgr.updateChatList(pubMsgInfo);

        if (isForward) {
            sendPPubVideoInfo(pubMsgInfo);
        } else {
            short appid = LoginMyInfo.getInstance().getAppId();
            // The upload runs on AsyncExecutor, not PubWorker, and is given this switch together
            // with the app id, uid and cookie from LoginMyInfo.
            UploadVideoTask upTask = new UploadVideoTask(this, pubMsgInfo, appid,
                    LoginMyInfo.getInstance().getUid(), LoginMyInfo.getInstance().getCookie());
            AsyncExecutor.getInstance().post(upTask);
        }
    }

    public void sendPPubVideoInfo(PubMsgInfo pubMsgInfo) {
        PPubVideoInfo vinfo = new PPubVideoInfo();
        vinfo.setAppId(LoginMyInfo.getInstance().getAppId());
        vinfo.videoUrl = pubMsgInfo.content;
        vinfo.screenshotUrl = pubMsgInfo.content_reserve1;
        // Duration, width and height are narrowed to short. Values up to 32767 pass unchanged, so
        // the 15000 duration cap fits, while a width of 40000 would arrive negative.
        vinfo.duration = (short)pubMsgInfo.reserve32_1;
        vinfo.size = pubMsgInfo.reserve32_2;
        vinfo.width = (short)pubMsgInfo.reserve32_3;
        vinfo.height = (short)pubMsgInfo.reserve32_4;
        vinfo.timestamp = pubMsgInfo.reserve64_1;
        vinfo.token = pubMsgInfo.reserve_string3;
        PubSendPacketInfo info = PubMsgHelper.pubMsgInfo2PacketInfo(pubMsgInfo);
        SendPubMsgTask task = new SendPubMsgTask(mPubMgr, info, vinfo.marshall());
        PubWorker.getInstance().post(task);
    }

    public void onUploadRes(int res, PubMsgInfo pubMsgInfo) {
        PubLog.log("onUploadRes res : " + res + " PubMsgInfo: " + pubMsgInfo);
        // Only a result of 3 takes this failure branch, and any other value is handled as success.
        // On failure the record is updated with msgStatus 4, fileStatus 3 and flag 6, and a status
        // callback carrying 4 and 3 is posted.
        if (res == 3) {
            pubMsgInfo.msgStatus = 4;
            pubMsgInfo.fileStatus = 3;
            pubMsgInfo.flag = 6;
            //update
            DBUpdateMsgTask task = new DBUpdateMsgTask(pubMsgInfo);
            PubWorker.getInstance().post(task);

            CBOnSendMessageStatusTask sendCallbackTask = new CBOnSendMessageStatusTask(mPubMgr, pubMsgInfo.msgUuid,
                    4, 3);
            PubWorker.getInstance().post(sendCallbackTask);
            LogRecordUtils.logEvent("sender", "cmid", pubMsgInfo.msgUuid);
        } else { // onSuccess
            String path = mPubMgr.getPubFolder();

            // Each local file is moved to the pub folder under the cache name of its URL, the same
            // path onRecMessage gives received videos. This reads content and content_reserve1, so
            // the URLs must already be in the record.
            FileUtils.moveFile(pubMsgInfo.content_reserve2, path
                    + FileUtils.getCacheFileName(pubMsgInfo.content));
            FileUtils.moveFile(pubMsgInfo.content_reserve3, path
                    + FileUtils.getCacheFileName(pubMsgInfo.content_reserve1));

            pubMsgInfo.content_reserve2 = path + FileUtils.getCacheFileName(pubMsgInfo.content);
            pubMsgInfo.content_reserve3 = path + FileUtils.getCacheFileName(pubMsgInfo.content_reserve1);

            // The record takes the same status values as a send that already has a URL, except
            // that flag is 4095, and it is updated before the packet is posted.
            pubMsgInfo.msgStatus = 3;
            pubMsgInfo.fileStatus = 4;
            pubMsgInfo.flag = 4095;
            //update
            DBUpdateMsgTask task = new DBUpdateMsgTask(pubMsgInfo);
            PubWorker.getInstance().post(task);

            sendPPubVideoInfo(pubMsgInfo);
        }
    }

    private PubMsgInfo createVideoMsgInfo(PubVideoInfo body, long fileSize, int category,
                                          long pubUid, long peerUid, String extension) {
        PubMsgInfo pubMsgInfo = new PubMsgInfo();
        pubMsgInfo.msgtype = 3;
        pubMsgInfo.sender = mPubMgr.getMyUid();
        pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        pubMsgInfo.fromName = LoginMyInfo.getInstance().getNick();
        // The uuid is a random java.util.UUID string, not PubMgr.getMsgUUID as in the text and
        // card switches.
        pubMsgInfo.msgUuid = getUuid();
        pubMsgInfo.dir = 0;
        pubMsgInfo.content = body.videoUrl;
        pubMsgInfo.content_reserve1 = body.screenshotUrl;
        pubMsgInfo.content_reserve2 = body.videoPath;
        pubMsgInfo.content_reserve3 = body.screenshotPath;
        pubMsgInfo.reserve_string3 = body.token;
        pubMsgInfo.reserve32_1 = body.duration;
        pubMsgInfo.reserve32_2 = body.size;
        pubMsgInfo.reserve32_3 = body.width; // 宽度
        pubMsgInfo.reserve32_4 = body.height; // 高度
        pubMsgInfo.reserve64_1 = body.timestamp;

        // for resend
        pubMsgInfo.category = category;
        pubMsgInfo.pubUid = pubUid;
        pubMsgInfo.peerUid = peerUid;
        pubMsgInfo.extension = extension;
        return pubMsgInfo;
    }

    private String getUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
