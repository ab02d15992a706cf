/*
 * Sends and receives image messages for PubMgr. A new image is first checked. It is then copied
 * into the pub folder as a scaled, recompressed file with a separate thumbnail, built into a
 * PubMsgInfo and stored. When both its URLs are empty it is uploaded on AsyncExecutor; otherwise
 * it is marshalled as PPubImageInfo and posted to PubWorker. onUploadRes continues the upload
 * path: it sends the packet on result 4 and marks the message failed on result 3. Received images
 * are dropped if their uuid is already stored; otherwise they are stored with a local thumbnail
 * path and URL-derived dimensions, and may be queued for download.
 */
package com.sankuai.xm.pub.switchs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.proto.pub.PPubImageInfo;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.protobase.utils.FileType;
import com.sankuai.xm.pub.PubImageInfo;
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
import com.sankuai.xm.pub.http.task.UploadImageTask;
import com.sankuai.xm.pub.task.CBOnSendMessageStatusTask;
import com.sankuai.xm.pub.task.SendPubMsgTask;
import com.sankuai.xm.pub.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageMsgSwitch implements MessageSwitch {

    public static final int NOT_UPLOAD_ORIGIN = 0;   // 不上传原图
    public static final int UPLOAD_ORIGIN = 1;       // 上传原图

    /**
     * needUploadImage returns one of these three codes, and callers branch on them.
     */
    private static final int NEEDUPLOAD = 0;    // 需要上传图片
    private static final int NONEEDUPLOAD = 1;  // 不需要上传图片
    private static final int URLERROR = 2;      // 提供的url错误

    /**
     * Pixel bound used for both width and height when createImageCacheFile builds the thumbnail.
     */
    private static final int MIN_WIDTH_HEIGHT = 200;
    /**
     * Joined to the type extension to form the string stored as an int in reserve32_1 and sent as
     * PPubImageInfo.type.
     */
    private static final String PREFIX = "image/";

    /**
     * Bounds passed to getCompressBitmap2, so the decoded bitmap used for the cache file and the
     * thumbnail stays within 640 by 1280.
     */
    private static final int MAX_WIDTH = 640;
    private static final int MAX_HEIGHT = 1280;

    private PubMgr mPubMgr;

    public ImageMsgSwitch(final PubMgr pubMgr) {
        mPubMgr = pubMgr;
    }

    public PubMgr getPubMgr() {
        return mPubMgr;
    }

    /**
     * Both URLs empty gives NEEDUPLOAD, both present gives NONEEDUPLOAD, and exactly one present
     * gives URLERROR. For example, thumbnail "a" with an empty second URL gives URLERROR. Callers
     * pass the thumbnail URL and the normal URL, not the origin URL.
     */
    private int needUploadImage(final String thumbnailUrl, final String originalUrl) {
        if ((thumbnailUrl == null || TextUtils.isEmpty(thumbnailUrl))
                && (originalUrl == null || TextUtils.isEmpty(originalUrl))) {
            return NEEDUPLOAD;
        } else if (thumbnailUrl != null && !TextUtils.isEmpty(thumbnailUrl)
                && originalUrl != null && !TextUtils.isEmpty(originalUrl)) {
            return NONEEDUPLOAD;
        } else {
            return URLERROR;
        }
    }

    @Override
    public int sendMessage(final PubMessage message) {
        return sendImage(message);
    }

    @Override
    public int resendMessage(final PubMsgInfo pubMsgInfo) {
        int code = 0;
        // The stored content is the local cache path written by sendImage, so a missing file
        // cannot be resent and yields 3.
        java.io.File  file = new File(pubMsgInfo.content);

        if (!file.exists()) {
            code = 3;
        } else {
            // The send stamp is refreshed so the resent message takes the current time, while the
            // uuid stays the same.
            pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
            String type = FileType.getFileType(pubMsgInfo.content);
            // The upload is repeated only if the stored thumbnail and normal URLs are both still
            // empty; otherwise the packet is built from the stored URLs.
            sendImage(pubMsgInfo, type, needUploadImage(pubMsgInfo.content_reserve1,
                    pubMsgInfo.content_reserve2) == NEEDUPLOAD);
        }
        return code;
    }

    @Override
    public void onRecMessage(final PubMsgInfo msg) {
        PubLog.log("ImageMsgHandler.onRecvMessage, original=" + msg.content_reserve2
                + ", pubUid=" + msg.pubUid
                + ", peerUid=" + msg.peerUid
                + ", uuid=" + msg.msgUuid
                + ", msgId=" + msg.msgId);

        String imageCacheFolder = mPubMgr.getPubFolder();
        PubMsgInfo msgInfo = DBService.getInstance().getMsgTable().getMsg(msg.msgUuid);
        if (msgInfo != null) { // 防止重复接收
            // A stored copy means a redelivery, so only the ack goes out; nothing is stored,
            // listed or notified again.
            mPubMgr.ackOnePubMsgOrSync(msg.msgId, msg.sender, msg.category);
            PubLog.log("ImageMsgHandler.onRecvMessage, duplicate msg, uuid="
                    + msg.msgUuid + ", msgid=" + msg.msgId);
        } else {
            // The local thumbnail path is derived from the thumbnail URL with the same naming that
            // onUploadRes uses for sent images.
            msg.reserve_string1 = imageCacheFolder
                    + FileUtils.getCacheFileName(msg.content_reserve1);

            // When reserve32_1 equals 4, width and height are parsed from content_reserve3 instead
            // of the thumbnail URL in content_reserve1.
            msg.reserve32_2 = (msg.reserve32_1 == 4)
                    ? ImageUtils.getImageWidthFromUrl(msg.content_reserve3)
                    : ImageUtils.getImageWidthFromUrl(msg.content_reserve1);

            msg.reserve32_3 = (msg.reserve32_1 == 4)
                    ? ImageUtils.getImageHeightFromUrl(msg.content_reserve3)
                    : ImageUtils.getImageHeightFromUrl(msg.content_reserve1);

            msg.flag = 4095;

            DBAddMsgTask task = new DBAddMsgTask(this, msg);
            PubWorker.getInstance().post(task);

            mPubMgr.updateChatList(msg);
            mPubMgr.notifyRecvMessage(PubMsgHelper.msgInfo2IMMessage(msg));
            // Auto download queues the thumbnail URL together with the token kept in
            // reserve_string3.
            if (mPubMgr.getAutoDownload()) {
                DownloadRequest request = new DownloadRequest(1,
                        msg.content_reserve1, msg.reserve_string3);
                DownloadManager.getInstance().addRequest(request);
                DownloadManager.getInstance().start();
            }
        }
    }

    @Override
    public void onAckMessage(long msgId, long sender, int category) {
        mPubMgr.ackOnePubMsgOrSync(msgId, sender, category);
    }

    private int sendImage(final PubMessage message) {
        long time = System.currentTimeMillis();
        // A true result from isSendFrequency for the current time returns 4 before a uuid is made
        // or anything is stored.
        if (mPubMgr.isSendFrequency(time)) {
            return 4;
        }

        long imageSize = 0;

        final String uuid = PubMsgHelper.getMsgUUID();
        final PubImageInfo body = (PubImageInfo) message.body;

        // Only the thumbnail and normal URLs decide the path; originUrl does not take part.
        int flag = needUploadImage(body.thumbnailUrl, body.normalUrl);

        String type;
        if (flag == NEEDUPLOAD) {

            // The upload path needs a local file; on this path every early return leaves nothing
            // stored.
            if (TextUtils.isEmpty(body.localPath)) {
                PubLog.error("ImageMsgSwitch.sendImage, local path is null");
                return 14;
            }

            File file = new File(body.localPath);
            if (!file.exists()) {
                return 3;
            } else {
                // The size of the caller's file, before recompression, is kept and later stored in
                // reserve64_1.
                imageSize = file.length();
            }
            // Files over 31457280 bytes (30 × 1024 × 1024) are rejected with 5.
            if (file.length() > 31457280L) {
                return 5;
            }
            type = FileType.getFileType(body.localPath);
            if (!ImageUtils.isAvalidImageType(type)) {
                return 6;
            }
            // Both cache names come from the new uuid. The thumbnail is always named .jpg, while
            // the main copy keeps the detected type as its extension.
            body.thumbnailPath = mPubMgr.getPubFolder()
                    + ImageUtils.getImageCacheFileName(uuid + "_thumbnail") + ".jpg";

            String path = mPubMgr.getPubFolder()
                    + ImageUtils.getImageCacheFileName(uuid)
                    + "." + type;

            // createImageCacheFile still reads body.localPath as the caller's file here, because
            // it is only replaced by the cache path after this call succeeds.
            boolean isCreate = createImageCacheFile(body, path, type);

            if (!isCreate){
                return 6;
            }

            if (TextUtils.isEmpty(path)) {
                return 100;
            } else {
                // From here the message content points at the copy in the pub folder, not at the
                // caller's file.
                body.localPath = path;
            }
            // GIFs always count as uploading the original, matching createImageCacheFile, which
            // copies them unchanged.
            body.uploadOrigin = (type.equals("gif") || body.uploadOrigin);
        } else if (flag == NONEEDUPLOAD) {

            // With both URLs given, nothing local is checked: the type comes from the body as
            // supplied and imageSize stays 0.
            type = body.type;
        } else {
            return 11;
        }

        // The body now carries the cache paths and thumbnail size, which createImageMsg copies
        // into the stored message.
        final PubMsgInfo msg = createImageMsg(body, uuid, type);
        msg.category = message.category;
        msg.pubUid = message.pubUid;
        msg.peerUid = message.peerUid;
        msg.reserve64_1 = imageSize;  // 原图大小
        msg.extension = message.extension;

        sendImage(msg, type, flag == NEEDUPLOAD);
        // The last-send time is set only after the message is dispatched; on the upload path the
        // upload is still pending and 0 is returned anyway.
        mPubMgr.setLastSendTs(time);
        return 0;
    }

    /**
     * Shared by first send and resend. It sets the outgoing status fields, posts the database
     * insert and updates the chat list, and then either hands the message to an upload task or
     * sends the packet at once. fileStatus is 1 when an upload is pending and 4 when no upload is
     * needed.
     */
    private void sendImage(final PubMsgInfo pubMsgInfo, final String type, final boolean needUpload) {
        pubMsgInfo.flag = 4095;
        pubMsgInfo.msgStatus = 3;
        if (needUpload) {
            pubMsgInfo.fileStatus = 1;
        } else {
            pubMsgInfo.fileStatus = 4;
        }

        final DBAddMsgTask dbAddMsgTask = new DBAddMsgTask(mPubMgr, pubMsgInfo, true);
        PubWorker.getInstance().post(dbAddMsgTask);
        mPubMgr.updateChatList(pubMsgInfo);

        if (needUpload) {
            short appId = LoginMyInfo.getInstance().getAppId();
            final UploadImageTask uploadImageTask = new UploadImageTask(this, pubMsgInfo, appId,
                    mPubMgr.getMyUid(),
                    LoginMyInfo.getInstance().getCookie(), type);

            // The upload runs on AsyncExecutor, not on PubWorker, and receives this switch along
            // with the message and login details.
            AsyncExecutor.getInstance().post(uploadImageTask);
        } else {
            sendPPubImageInfo(pubMsgInfo);
        }
    }

    public void sendPPubImageInfo(final PubMsgInfo msg) {
        final PPubImageInfo pPubImageInfo = new PPubImageInfo();
        pPubImageInfo.setAppId(LoginMyInfo.getInstance().getAppId());
        // Fields are read back in the same layout createImageMsg writes: thumbnail, normal and
        // origin URLs in content_reserve1 to 3, and the token in reserve_string3.
        pPubImageInfo.thumbnail = msg.content_reserve1;
        pPubImageInfo.normal = msg.content_reserve2;
        pPubImageInfo.original = msg.content_reserve3;
        // Turns the int stored by createImageMsg back into a type string and prefixes "image/"
        // again.
        pPubImageInfo.type = PREFIX + ImageUtils.imageTypeInt2String(msg.reserve32_1);
        pPubImageInfo.token = msg.reserve_string3;
        pPubImageInfo.originSize = msg.reserve32_5;

        final PubSendPacketInfo packetInfo = PubMsgHelper.pubMsgInfo2PacketInfo(msg);
        SendPubMsgTask task = new SendPubMsgTask(mPubMgr, packetInfo, pPubImageInfo.marshall());
        PubWorker.getInstance().post(task);
    }

    /**
     * Only results 4 and 3 are handled; any other value changes nothing.
     */
    public void onUploadRes(int res, PubMsgInfo msg) {
        if (res == 4) {
            String imagePath = mPubMgr.getPubFolder();
            // The local thumbnail is renamed to the name derived from content_reserve1, the same
            // rule onRecMessage uses, and reserve_string1 is updated to match.
            FileUtils.moveFile(msg.reserve_string1,
                    imagePath + FileUtils.getCacheFileName(msg.content_reserve1));

            msg.reserve_string1 = imagePath + FileUtils.getCacheFileName(msg.content_reserve1);
            msg.msgStatus = 3;
            msg.fileStatus = 4;
            msg.flag = 4095;

            DBUpdateMsgTask dbUpdateMsgTask = new DBUpdateMsgTask(msg);
            PubWorker.getInstance().post(dbUpdateMsgTask);

            // The packet is sent only after the success state is queued for the database.
            sendPPubImageInfo(msg);
        } else if (res == 3) {
            // Failure marks the message and file statuses, stores them, and reports the uuid with
            // statuses 4 and 3 through CBOnSendMessageStatusTask.
            msg.msgStatus = 4;
            msg.fileStatus = 3;
            msg.flag = 6;

            DBUpdateMsgTask dbUpdateMsgTask = new DBUpdateMsgTask(msg);
            PubWorker.getInstance().post(dbUpdateMsgTask);

            CBOnSendMessageStatusTask cbOnSendMessageStatusTask = new CBOnSendMessageStatusTask(mPubMgr,
                    msg.msgUuid, 4, 3);
            PubWorker.getInstance().post(cbOnSendMessageStatusTask);

            LogRecordUtils.logEvent("sender", "cmid", msg.msgUuid);
        }
    }

    /**
     * Writes the image to be sent at path and the thumbnail at body.thumbnailPath, fills the
     * thumbnail size into body, and returns whether the main file was written. Any exception
     * returns false, and the decoded bitmap is recycled in every case.
     */
    private boolean createImageCacheFile(PubImageInfo body, String path, String type) {
        boolean res = false;
        Bitmap bitmap = null;
        try {
            bitmap = ImageUtils.getCompressBitmap2(MAX_WIDTH, MAX_HEIGHT, body.localPath);
            // Unless the original is kept or the image is a GIF, the scaled bitmap is re-encoded
            // as JPEG, or as PNG when it has alpha. A null bitmap leaves the result false.
            if (!body.uploadOrigin && !TextUtils.equals(type, "gif")) {
                if (bitmap != null) {
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                    if (bitmap.hasAlpha()) {
                        compressFormat = Bitmap.CompressFormat.PNG;
                    }
                    if (!TextUtils.isEmpty(path)) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(compressFormat, 80, byteArrayOutputStream);
                        // If the quality-80 output is over 100 KB by integer division, the
                        // encoding is redone at quality 50. For example, 150000 bytes gives 146,
                        // which is over 100, so it is retried at 50.
                        if (byteArrayOutputStream.toByteArray().length / 1024 > 100) {
                            byteArrayOutputStream.reset();
                            bitmap.compress(compressFormat, 50, byteArrayOutputStream);
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(path);
                        try {
                            fileOutputStream.write(byteArrayOutputStream.toByteArray());
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                        byteArrayOutputStream.reset();
                        res = true;
                    }
                }
            } else {
                // Kept originals and GIFs are copied byte for byte with no scaling.
                res = FileUtils.copyFile(body.localPath, path);
            }
            // The thumbnail is made from the scaled bitmap on both branches, so a failed decode
            // leaves the thumbnail size unset.
            if (bitmap != null) {
                ImageUtils.createThumbnail(bitmap, body.thumbnailPath, MIN_WIDTH_HEIGHT, MIN_WIDTH_HEIGHT);

                BitmapFactory.Options options;
                // For a GIF the size is read from the source file, not from the generated
                // thumbnail.
                if (TextUtils.equals(type, "gif")) {
                    options = ImageUtils.getBoundOptionByUri(body.localPath);
                } else {
                    options = ImageUtils.getBoundOptionByUri(body.thumbnailPath);
                }
                if (options != null) {
                    body.thumbnailWidth = options.outWidth;
                    body.thumbnailHeight = options.outHeight;
                }
            }
        } catch (Exception ex) {
            PubLog.error("ImageMsgSwitch.sendImage, ex=" + ex.getMessage());
            res = false;
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return res;
    }

    /**
     * Maps the body into a new outgoing PubMsgInfo. sendPPubImageInfo and resendMessage rely on
     * this field layout.
     */
    private PubMsgInfo createImageMsg(final PubImageInfo body, final String uuid, final String type) {
        PubMsgInfo pubMsgInfo = new PubMsgInfo();
        pubMsgInfo.msgUuid = uuid;
        pubMsgInfo.msgtype = 4;
        pubMsgInfo.sender = LoginMyInfo.getInstance().getUid();
        pubMsgInfo.sstamp = mPubMgr.getSStamp(System.currentTimeMillis());
        pubMsgInfo.fromName = LoginMyInfo.getInstance().getNick();
        pubMsgInfo.dir = 0;
        pubMsgInfo.content = body.localPath;
        pubMsgInfo.reserve_string1 = body.thumbnailPath;
        pubMsgInfo.content_reserve1 = body.thumbnailUrl;
        pubMsgInfo.content_reserve2 = body.normalUrl;
        pubMsgInfo.content_reserve3 = body.originUrl;
        pubMsgInfo.reserve_string3 = body.token;               // 图片token
        // Stored as an int, which sendPPubImageInfo turns back into a type string.
        pubMsgInfo.reserve32_1 = ImageUtils.imageTypeString2Int(PREFIX + type);     //图片类型
        pubMsgInfo.reserve32_2 = body.thumbnailWidth;
        pubMsgInfo.reserve32_3 = body.thumbnailHeight;
        pubMsgInfo.reserve32_4 = (body.uploadOrigin ? 1 : 0);      //是否上传原图 reserve32_4
        pubMsgInfo.reserve32_5 = body.originSize;               //原图大小
        return pubMsgInfo;
    }
}
