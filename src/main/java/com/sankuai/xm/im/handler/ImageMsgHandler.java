/*
 * Handles image chat messages in both directions, for one-to-one chats (category 1) and groups
 * (category 2). To send, it checks the local file, writes a compressed or copied cache file and a
 * thumbnail under the IM folder, and builds a MsgInfo with createImageMsg. sendImageDefault then
 * stores that MsgInfo and either posts an UploadImageTask or sends the protocol packet at once.
 * After an upload, onUploadRes must run to record the result and, on success, send the packet. To
 * receive, it drops duplicates by uuid, stores the message, updates the chat list, notifies
 * listeners and queues a thumbnail download. Every database, folder, timestamp and ack call goes
 * through the shared mIMMgr.
 */
package com.sankuai.xm.im.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.IMImageInfo;
import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.IMSendPacketInfo;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.db.task.DBAddGrpMsgTask;
import com.sankuai.xm.im.db.task.DBAddMsgTask;
import com.sankuai.xm.im.download2.DownloadManager;
import com.sankuai.xm.im.download2.DownloadRequest;
import com.sankuai.xm.im.http.task.UploadImageTask;
import com.sankuai.xm.im.task.CBOnSendMessageStatusTask;
import com.sankuai.xm.im.task.SendGrpIMMsgTask;
import com.sankuai.xm.im.task.SendImMsgTask;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.im.util.ImageUtils;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.proto.im.PIMImageInfo;
import com.sankuai.xm.protobase.ProtoWorker;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.sankuai.xm.protobase.utils.FileType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 *  处理图片消息，接收或者发送都会用本类
 */
public class ImageMsgHandler implements IMsgHandler {

    /**
     * Joined with a short type string to form a MIME-style type, e.g. "png" becomes "image/png",
     * in both createImageMsg and sendPIMImageInfo.
     */
    private static final String PREFIX = "image/";
    /**
     * Width and height bounds passed to ImageUtils.getCompressBitmap2 when the sent copy is built.
     */
    private static final int MAX_WIDTH = 640;
    private static final int MAX_HEIGHT = 1280;
    /**
     * Width and height given to ImageUtils.createThumbnail for the outgoing thumbnail.
     */
    private static final int MIN_WIDTH_HEIGHT = 200;
    /**
     * Stored in reserve32_4 by createImageMsg to record whether the original image is uploaded.
     */
    public static final int UPLOAD_ORIGIN = 1;
    public static final int NOT_UPLOAD_ORIGIN = 0;
    /**
     * Results of needUploadImage, where NEEDUPLOAD means neither URL is set yet.
     */
    private static final int NEEDUPLOAD = 0;
    private static final int NONEEDUPLOAD = 1;
    private static final int URLERROR = 2;

    /**
     * Source of the IM folder, send stamps, rate limiting, acks, chat list updates and
     * notifications for every path here.
     */
    private IMMgr mIMMgr = null;

    /**
     * Creates a new instance of ImageMsgHandler.
     */
    public ImageMsgHandler(IMMgr manager) {
        mIMMgr = manager;
    }

    /**
     * 获取 mIMMgr
     *
     * @return IMMgr
     */
    public IMMgr getIMMgr() {
        return mIMMgr;
    }

    @Override
    public int sendMessage(IMMessage msg) {
        int res = 0;
        // Only one-to-one messages get an app id default; group sends go by chat id alone.
        if (!msg.isGroup) {
            // A peer app id of 0 is replaced by the logged-in user's own app id before sending.
            if (msg.peerAppid == 0)
                msg.peerAppid = LoginMyInfo.getInstance().getAppId();
            res = sendImage(msg.peerAppid, msg.chatId, msg.extension, (IMImageInfo) msg.body);
        } else {
            res = sendGrpImage(msg.chatId, msg.extension, (IMImageInfo) msg.body);
        }
        return res;
    }

    @Override
    public int resendMessage(MsgInfo msgInfo) {
        int res = 0;
        // content holds the local cache path that createImageMsg copied from imInfo.localPath.
        File f = new File(msgInfo.content);
        // Returns 3 and leaves the stored message untouched when the cached image file is gone.
        if (!f.exists()) {//文件已经不存在了
            res = 3;
        } else {
            // Gives the resent message a new send stamp based on the current time.
            msgInfo.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
            String type = FileType.getFileType(msgInfo.content);
            boolean bNeed = false;
            // Decides from the stored thumbnail and normal URLs. Any result other than NEEDUPLOAD,
            // including URLERROR, resends the packet without uploading.
            if (needUploadImage(msgInfo.content_reserve1, msgInfo.content_reserve2) == NEEDUPLOAD)
                bNeed = true;
            sendImageDefault(msgInfo, type, bNeed);
        }
        return res;
    }

    @Override
    public void onRecvMessage(MsgInfo msgInfo) {
        IMLog.log("ImageMsgHandler.onRecvMessage, original=" + msgInfo.content_reserve2 + ", from=" + msgInfo.sender + ", " +
                "to=" + msgInfo.recver + ", uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
        // Duplicate detection is by msgUuid in the one-to-one message table.
        MsgInfo msgInfoTemp = DBService.getInstance().getMsgTable().getMsg(msgInfo.msgUuid);
        if (msgInfoTemp != null) {//检查重复消息
            // 发送确认
            mIMMgr.ackOneMsg(1, msgInfo.msgId);
            IMLog.log("ImageMsgHandler.onRecvMessage, duplicate msg, uuid=" + msgInfo.msgUuid +
                    ", msgid=" + msgInfo.msgId);
        } else {
            // The thumbnail cache path is named from the thumbnail URL, the same naming that
            // onUploadRes uses after a successful upload.
            msgInfo.reserve_string1 = mIMMgr.getIMFolder() + FileUtils.getCacheFileName(msgInfo.content_reserve1);
            // When reserve32_1 equals 4, width and height are parsed from the original URL in
            // content_reserve3; for any other type they come from the thumbnail URL.
            msgInfo.reserve32_2 = msgInfo.reserve32_1 == 4 ?
                    ImageUtils.getImageWidthFromUrl(msgInfo.content_reserve3) :
                    ImageUtils.getImageWidthFromUrl(msgInfo.content_reserve1);
            msgInfo.reserve32_3 = msgInfo.reserve32_1 == 4 ?
                    ImageUtils.getImageHeightFromUrl(msgInfo.content_reserve3) :
                    ImageUtils.getImageHeightFromUrl(msgInfo.content_reserve1);
            msgInfo.flag = -1;
            DBAddMsgTask dbTask = new DBAddMsgTask(this, msgInfo);
            ProtoWorker.getInstance().post(dbTask);
            mIMMgr.updateChatList(msgInfo);
            IMMessage imMessage = IMMsgHelper.msgInfo2IMMessage(msgInfo);
            mIMMgr.notifyRecvMessage(imMessage);
            // Queues a download of the thumbnail URL together with the token from reserve_string3,
            // then starts the download manager.
            DownloadRequest dr = new DownloadRequest(1, msgInfo.content_reserve1, msgInfo.reserve_string3, msgInfo);
            DownloadManager.getInstance().addRequest(dr);
            DownloadManager.getInstance().start();
        }
    }

    @Override
    public void onRecvGrpMessage(MsgInfo msgInfo) {
        IMLog.log("ImageMsgHandler.onRecvGrpMessage, original=" + msgInfo.content_reserve2 + ", from=" + msgInfo.sender + ", " +
                "to=" + msgInfo.recver + ", uuid=" + msgInfo.msgUuid + ", msgId=" + msgInfo.msgId);
        // Same flow as onRecvMessage, but it checks the group table, acks with category 2 and
        // stores through DBAddGrpMsgTask.
        MsgInfo msgInfoTemp = DBService.getInstance().getGrpMsgTable().getGrpMsg(msgInfo.msgUuid);
        if (msgInfoTemp != null) {//检查重复消息
            // 发送确认
            mIMMgr.ackOneMsg(2, msgInfo.msgId);
            IMLog.log("ImageMsgHandler.onRecvGrpMessage, duplicate msg, uuid=" + msgInfo.msgUuid +
                    ", msgid=" + msgInfo.msgId);
        } else {
            msgInfo.reserve_string1 = mIMMgr.getIMFolder() + FileUtils.getCacheFileName(msgInfo.content_reserve1);
            msgInfo.reserve32_2 = msgInfo.reserve32_1 == 4 ?
                    ImageUtils.getImageWidthFromUrl(msgInfo.content_reserve3) :
                    ImageUtils.getImageWidthFromUrl(msgInfo.content_reserve1);
            msgInfo.reserve32_3 = msgInfo.reserve32_1 == 4 ?
                    ImageUtils.getImageHeightFromUrl(msgInfo.content_reserve3) :
                    ImageUtils.getImageHeightFromUrl(msgInfo.content_reserve1);
            msgInfo.flag = -1;
            DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(this, msgInfo);
            ProtoWorker.getInstance().post(dbTask);
            mIMMgr.updateChatList(msgInfo);
            IMMessage imMessage = IMMsgHelper.msgInfo2IMMessage(msgInfo);
            mIMMgr.notifyRecvMessage(imMessage);
            DownloadRequest dr = new DownloadRequest(1, msgInfo.content_reserve1, msgInfo.reserve_string3, msgInfo);
            DownloadManager.getInstance().addRequest(dr);
            DownloadManager.getInstance().start();
        }
    }

    @Override
    public void onAckMessage(int category, long msgId) {
        // Passes the ack straight to the manager.
        mIMMgr.ackOneMsg(category, msgId);
    }

    /**
     * 发送普通P2P图片消息.
     *
     * @param toAppid    接收方的appid.
     * @param toUid      接收方的uid.
     * @param extension  消息扩展字段.
     * @param imInfo     图片信息.
     * @return 错误码
     */
    public int sendImage(short toAppid, long toUid, String extension, IMImageInfo imInfo) {
        // Returns 0 on dispatch, 4 when rate-limited, 14 for an empty local path, 3 for a missing
        // file, 5 for a file too large, 6 for a bad type or cache failure, 100 for an empty cache
        // path and 11 for incomplete URLs.
        int res = 0;
        long now = System.currentTimeMillis();
        // setLastSendTs runs only after a successful dispatch, so a send that fails a check does
        // not count against the rate limit.
        if (mIMMgr.isSendFrequency(now)) {
            res = 4;
        } else {
            long originSize = 0;
            String uuid = mIMMgr.getMsgUUID();
            String type = null;
            // NEEDUPLOAD means neither the thumbnail nor the normal URL is set, so the local file
            // must be prepared and uploaded.
            switch (needUploadImage(imInfo.thumbnailUrl, imInfo.normalUrl)) {
                case NEEDUPLOAD:
                    if (TextUtils.isEmpty(imInfo.localPath)) {
                        IMLog.error("ImageMsgSwitch.sendImage, local path is null");
                        return 14;
                    }
                    File file = new File(imInfo.localPath);
                    if (!file.exists()) {
                        return 3;
                    }
                    originSize = file.length();
                    // The limit is 31,457,280 bytes, so a file of 31,457,281 bytes returns 5.
                    if (originSize > 1024 * 1024 * 30) {
                        return 5;
                    }
                    type = FileType.getFileType(imInfo.localPath);

                    if (!ImageUtils.isAvalidImageType(type)) {
                        return 6;
                    }
                    // The thumbnail is always written as .jpg, whatever the source type.
                    imInfo.thumbnailPath = mIMMgr.getIMFolder() + ImageUtils.getImageCacheFileName(uuid + "_thumbnail") + ".jpg";
                    // The compressed or copied file keeps the source extension, e.g. the
                    // uuid-based name plus ".png".
                    String sendTmpFilePath = mIMMgr.getIMFolder() + ImageUtils.getImageCacheFileName(uuid) + "." + type;
                    if (!createImageCacheFile(imInfo, sendTmpFilePath, type)) {
                        return 6;
                    }
                    if (TextUtils.isEmpty(sendTmpFilePath))
                        return 100;
                    // From here the message points at the cache copy, not at the caller's original
                    // file.
                    imInfo.localPath = sendTmpFilePath;
                    // A gif is always marked as an origin upload, matching createImageCacheFile,
                    // which copies gifs unchanged.
                    imInfo.uploadOrigin = type.equals("gif") || imInfo.uploadOrigin;
                    break;
                case NONEEDUPLOAD:
                    // With both URLs present, the file checks are skipped, the type comes from
                    // imInfo and originSize stays 0.
                    type = imInfo.type;
                    break;
                default:
                    return 11;
            }
            MsgInfo msgInfo = createImageMsg(imInfo, uuid, type);
            msgInfo.peerAppid = toAppid;
            msgInfo.recver = toUid;
            // slId is set to the recipient uid here; sendGrpImage sets it to the group id.
            msgInfo.slId = toUid;
            msgInfo.reserve64_1 = originSize;
            msgInfo.category = 1;
            msgInfo.extension = extension;
            // Only NEEDUPLOAD or NONEEDUPLOAD can reach this point, so this passes true exactly
            // when the image still has to be uploaded.
            sendImageDefault(msgInfo, type, needUploadImage(imInfo.thumbnailUrl, imInfo.normalUrl) == NONEEDUPLOAD ? false : true);
            mIMMgr.setLastSendTs(now);
        }
        return res;
    }

    /**
     * 发送普通群图片消息.
     *
     * @param gid       gid.
     * @param extension 消息扩展字段.
     * @param imInfo    图片信息.
     * @return 错误码
     */
    public int sendGrpImage(long gid, String extension, IMImageInfo imInfo) {
        int res = 0;
        long now = System.currentTimeMillis();
        // Same checks and return codes as sendImage, except that the cache file is checked with
        // FileUtils.isFileExist and no peer app id is set.
        if (mIMMgr.isSendFrequency(now)) {
            res = 4;
        } else {
            long originSize = 0;
            String uuid = mIMMgr.getMsgUUID();
            String type = null;
            switch (needUploadImage(imInfo.thumbnailUrl, imInfo.normalUrl)) {
                case NEEDUPLOAD:
                    if (TextUtils.isEmpty(imInfo.localPath)) {
                        IMLog.error("ImageMsgSwitch.sendImage, local path is null");
                        return 14;
                    }
                    File file = new File(imInfo.localPath);
                    if (!file.exists()) {
                        return 3;
                    }
                    originSize = file.length();
                    if (originSize > 1024 * 1024 * 30) {
                        return 5;
                    }
                    type = FileType.getFileType(imInfo.localPath);

                    if (!ImageUtils.isAvalidImageType(type)) {
                        return 6;
                    }
                    imInfo.thumbnailPath = mIMMgr.getIMFolder() + ImageUtils.getImageCacheFileName(uuid + "_thumbnail") + ".jpg";
                    String sendTmpFilePath = mIMMgr.getIMFolder() + ImageUtils.getImageCacheFileName(uuid) + "." + type;
                    if (!createImageCacheFile(imInfo, sendTmpFilePath, type)) {
                        return 6;
                    }
                    // Confirms that createImageCacheFile actually left a file at the send path.
                    if (!FileUtils.isFileExist(sendTmpFilePath))
                        return 100;
                    imInfo.localPath = sendTmpFilePath;
                    imInfo.uploadOrigin = type.equals("gif") || imInfo.uploadOrigin;
                    break;
                case NONEEDUPLOAD:
                    type = imInfo.type;
                    break;
                default:
                    return 11;
            }
            MsgInfo msgInfo = createImageMsg(imInfo, uuid, type);
            msgInfo.recver = gid;
            msgInfo.slId = gid;
            msgInfo.reserve64_1 = originSize;
            // Category 2 routes the database write and the packet send to the group tasks.
            msgInfo.category = 2;
            msgInfo.extension = extension;
            sendImageDefault(msgInfo, type, needUploadImage(imInfo.thumbnailUrl, imInfo.normalUrl) == NONEEDUPLOAD ? false : true);
            mIMMgr.setLastSendTs(now);
        }
        return res;
    }

    /**
     * 发送图片消息的默认处理.
     *
     * @param msgInfo    内部图片消息实体.
     * @param type      文件类型.
     * @param needUpload 是否需要上传图片.
     */
    private void sendImageDefault(MsgInfo msgInfo, String type, boolean needUpload) {
        // fileStatus 1 marks an upload still pending; 4 is the same value that onUploadRes sets
        // after a successful upload.
        if (needUpload)
            msgInfo.fileStatus = 1;
        else
            msgInfo.fileStatus = 4;
        msgInfo.flag = -1;
        // msgStatus 3 is set before sending; onUploadRes keeps 3 on success and sets 4 on failure.
        msgInfo.msgStatus = 3;
        if (msgInfo.category == 1) {
            // The message is stored before the upload or send starts, so it exists in the database
            // even if the upload later fails.
            DBAddMsgTask dbTask = new DBAddMsgTask(mIMMgr, msgInfo, true);
            ProtoWorker.getInstance().post(dbTask);
        } else {
            DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(mIMMgr, msgInfo, true);
            ProtoWorker.getInstance().post(dbTask);
        }
        mIMMgr.updateChatList(msgInfo);
        if (needUpload) {
            // The upload runs on AsyncExecutor with the own app id, uid, login cookie and file
            // type; onUploadRes is the method here that continues the send after an upload result.
            short appid = LoginMyInfo.getInstance().getAppId();
            UploadImageTask uploadImageTask = new UploadImageTask(this, msgInfo, appid, mIMMgr.getMyUid(),
                    LoginMyInfo.getInstance().getCookie(), type);
            AsyncExecutor.getInstance().post(uploadImageTask);
        } else {
            sendPIMImageInfo(msgInfo);
        }
    }

    /**
     * 发送图片的proto.
     *
     * @param msgInfo  内部图片消息实体.
     */
    public void sendPIMImageInfo(MsgInfo msgInfo) {
        // Builds the image protocol body from the MsgInfo fields that createImageMsg fills:
        // content_reserve1 to content_reserve3 hold the thumbnail, normal and original URLs.
        PIMImageInfo pImageInfo = new PIMImageInfo();
        pImageInfo.setAppId(LoginMyInfo.getInstance().getAppId());
        pImageInfo.thumbnail = msgInfo.content_reserve1;
        pImageInfo.normal = msgInfo.content_reserve2;
        pImageInfo.original = msgInfo.content_reserve3;
        // Converts the stored type int back to a string and adds PREFIX, reversing the conversion
        // done in createImageMsg.
        pImageInfo.type = PREFIX + ImageUtils.imageTypeInt2String(msgInfo.reserve32_1);
        pImageInfo.token = msgInfo.reserve_string3;
        // originSize is taken from reserve32_5, which is imInfo.originSize, not the file length
        // kept in reserve64_1.
        pImageInfo.originSize = msgInfo.reserve32_5;
        IMSendPacketInfo packetInfo = IMMsgHelper.msgInfo2PacketInfo(msgInfo);
        // Category 1 goes out through SendImMsgTask and every other category through
        // SendGrpIMMsgTask, each carrying the marshalled body.
        if (msgInfo.category == 1) {
            SendImMsgTask sendImMsgTask = new SendImMsgTask(mIMMgr, packetInfo, pImageInfo.marshall());
            ProtoWorker.getInstance().post(sendImMsgTask);
        } else {
            SendGrpIMMsgTask sendGrpIMMsgTask = new SendGrpIMMsgTask(mIMMgr, packetInfo, pImageInfo.marshall());
            ProtoWorker.getInstance().post(sendGrpIMMsgTask);
        }
    }

    /**
     * 处理图片上传结果.
     *
     * @param res      文件上传结果.
     * @param msgInfo  内部图片消息实体.
     */
    public void onUploadRes(int res, MsgInfo msgInfo) {
        // Result 3 is a failed upload: the message is stored with msgStatus 4, fileStatus 3 and
        // flag 6, and callers are told through a status callback with 4 and 3.
        if (res == 3) {
            msgInfo.msgStatus = 4;
            msgInfo.fileStatus = 3;
            msgInfo.flag = 6;
            if (msgInfo.category == 1) {
                DBAddMsgTask dbTask = new DBAddMsgTask(msgInfo);
                ProtoWorker.getInstance().post(dbTask);
            } else {
                DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(msgInfo);
                ProtoWorker.getInstance().post(dbTask);
            }
            mIMMgr.updateChatListStatus(msgInfo);
            CBOnSendMessageStatusTask cbTask = new CBOnSendMessageStatusTask(mIMMgr, msgInfo.msgUuid, 4, 3);
            ProtoWorker.getInstance().post(cbTask);
            LogRecordUtils.logEvent("sender", "cmid", msgInfo.msgUuid);
        } else if (res == 4) {
            //文件上传成功后，把缩略图移动到以缩略图Url命名的缓存文件
            String cacheFolder = mIMMgr.getIMFolder();
            // content_reserve1 must hold the thumbnail URL by now, because the new cache name
            // comes from it, the same name onRecvMessage computes for received images.
            FileUtils.moveFile(msgInfo.reserve_string1, cacheFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1));
            msgInfo.reserve_string1 = cacheFolder + FileUtils.getCacheFileName(msgInfo.content_reserve1);
            msgInfo.msgStatus = 3;
            msgInfo.fileStatus = 4;
            msgInfo.flag = -1;
            if (msgInfo.category == 1) {
                DBAddMsgTask dbTask = new DBAddMsgTask(msgInfo);
                ProtoWorker.getInstance().post(dbTask);
            } else {
                DBAddGrpMsgTask dbTask = new DBAddGrpMsgTask(msgInfo);
                ProtoWorker.getInstance().post(dbTask);
            }
            // The packet is sent only after the updated message has been posted for storage.
            sendPIMImageInfo(msgInfo);
        }
    }

    /**
     * 判断是否需要上传图片.
     *
     * @param thumbnailUrl  缩略图Url.
     * @param normalUrl     普通图Url.
     * @return  int （0：需要上传图片 1：不需要上传图片 2：Url不完整）
     */
    private int needUploadImage(String thumbnailUrl, String normalUrl) {
        // Both empty gives NEEDUPLOAD, both set gives NONEEDUPLOAD, and exactly one set gives
        // URLERROR; for example, thumbnail "a" with an empty normal URL returns 2.
        boolean hasThumbnail = thumbnailUrl != null && !TextUtils.isEmpty(thumbnailUrl);
        boolean hasNormal = normalUrl != null && !TextUtils.isEmpty(normalUrl);
        if (!hasThumbnail && !hasNormal)
            return NEEDUPLOAD;
        if (hasThumbnail && hasNormal)
            return NONEEDUPLOAD;
        return URLERROR;
    }

    /**
     * 对本地图片创建所需缓存文件.
     *
     * @param imageInfo  图片信息.
     * @param sendPath   压缩图文件路径
     * @param type       文件类型
     */
    private boolean createImageCacheFile(IMImageInfo imageInfo, String sendPath, String type) {
        // Returns true only when the send file was written or copied. A null compressed bitmap on
        // the compress path leaves it false, so callers return 6.
        Bitmap compressBitmap = null;

        boolean success = false;
        try {
            // The bitmap is decoded within the 640 by 1280 bounds even when the file is later
            // copied unchanged, because the thumbnail below is made from it.
            compressBitmap = ImageUtils.getCompressBitmap2(MAX_WIDTH, MAX_HEIGHT, imageInfo.localPath);
            if (!imageInfo.uploadOrigin && !TextUtils.equals(type, "gif")) {
                if (compressBitmap != null) {
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                    // Bitmaps with alpha are saved as PNG so transparency is kept; all others go
                    // to JPEG.
                    if (compressBitmap.hasAlpha())
                        format = Bitmap.CompressFormat.PNG;

                    if (!TextUtils.isEmpty(sendPath)) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        compressBitmap.compress(format, 80, bos);

                        // Integer division means a recompress only from 101 KB: 103,424 bytes
                        // gives 101 and compresses again at quality 50, while 103,423 bytes gives
                        // 100 and is kept.
                        if ((bos.toByteArray().length / 1024) > 100) {
                            bos.reset();
                            compressBitmap.compress(format, 50, bos);
                        }

                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(sendPath);
                            fos.write(bos.toByteArray());
                            fos.flush();
                        } finally {
                            if (fos != null)
                                fos.close();
                        }

                        bos.reset();
                        success = true;
                    }
                }
            } else {
                // Origin uploads and gifs are copied byte for byte, so a gif keeps its frames.
                success = FileUtils.copyFile(imageInfo.localPath, sendPath);
            }

            if (compressBitmap != null) {
                // A thumbnail is written for both paths, but only when decoding succeeded;
                // otherwise the thumbnail width and height stay as the caller set them.
                ImageUtils.createThumbnail(compressBitmap, imageInfo.thumbnailPath, MIN_WIDTH_HEIGHT, MIN_WIDTH_HEIGHT);
                BitmapFactory.Options option = null;
                // For a gif the reported size is read from the original file; for other types it
                // is read from the new thumbnail.
                if (TextUtils.equals(type, "gif")) {
                    option = ImageUtils.getBoundOptionByUri(imageInfo.localPath);
                } else {
                    option = ImageUtils.getBoundOptionByUri(imageInfo.thumbnailPath);
                }
                if (option != null) {
                    imageInfo.thumbnailWidth = option.outWidth;
                    imageInfo.thumbnailHeight = option.outHeight;
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed write, returns false and so becomes error 6 for
            // the caller.
            IMLog.error("ImageMsgSwitch.sendImage, ex=" + e.getMessage());
            return false;
        } finally {
            // The decoded bitmap is recycled on every exit, so it must not be used after this
            // method returns.
            if (compressBitmap != null && !compressBitmap.isRecycled())
                compressBitmap.recycle();
        }
        return success;
    }

    /**
     * 生成内部图片消息实体.
     *
     * @param imageInfo  图片信息.
     * @param uuid       生成消息使用的uuid.
     * @param type       文件类型
     */
    private MsgInfo createImageMsg(IMImageInfo imageInfo, String uuid, String type) {
        // Builds an outgoing message with a fresh send stamp and the logged-in user as sender,
        // without recipient or category; callers set those afterwards.
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.msgUuid = uuid;
        msgInfo.msgtype = 4;
        msgInfo.sender = LoginMyInfo.getInstance().getUid();
        msgInfo.sstamp = mIMMgr.getSStamp(System.currentTimeMillis());
        msgInfo.fromName = LoginMyInfo.getInstance().getNick();
        msgInfo.dir = 0;
        msgInfo.content = imageInfo.localPath;
        msgInfo.reserve_string1 = imageInfo.thumbnailPath;
        msgInfo.content_reserve1 = imageInfo.thumbnailUrl;
        msgInfo.content_reserve2 = imageInfo.normalUrl;
        msgInfo.content_reserve3 = imageInfo.originUrl;
        msgInfo.reserve_string3 = imageInfo.token;
        // The type is stored as an int through PREFIX plus type, e.g. "image/" plus "jpg", and is
        // read back in sendPIMImageInfo.
        msgInfo.reserve32_1 = ImageUtils.imageTypeString2Int(PREFIX + type);
        msgInfo.reserve32_2 = imageInfo.thumbnailWidth;
        msgInfo.reserve32_3 = imageInfo.thumbnailHeight;
        // reserve32_4 holds UPLOAD_ORIGIN or NOT_UPLOAD_ORIGIN.
        msgInfo.reserve32_4 = imageInfo.uploadOrigin ? UPLOAD_ORIGIN : NOT_UPLOAD_ORIGIN;
        msgInfo.reserve32_5 = imageInfo.originSize;
        return msgInfo;
    }
}
