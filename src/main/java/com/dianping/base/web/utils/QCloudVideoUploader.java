/*
 * Uploads a video and its cover image through the Tencent Cloud TVCClient and blocks the calling
 * thread until the upload ends. It first fetches a signature and secret ID with a synchronous mapi
 * request. If either value is missing, it reports failure through the callback and returns null
 * without uploading. The upload listener fills a shared VideoUploadResult on success and forwards
 * success, failure and progress to the optional UploadCallback. On success or failure it also sets
 * a flag under a lock that the calling thread waits on.
 */
package com.dianping.base.web.utils;

import android.content.Context;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.util.u;
import com.tencent.qcloud.ugc.TVCClient;
import com.tencent.qcloud.ugc.TVCUploadListener;
import com.tencent.qcloud.ugc.impl.TVCUploadInfo;

import java.io.File;

/**
 * 腾讯云视频发布工具
 */

public class QCloudVideoUploader {
    static {
        com.meituan.android.paladin.b.a("1be45061a47b43c2e46960970652ddf3");
    }

    /**
     * Returns null only when no signature or secret ID was obtained. Otherwise it returns a result
     * object, whose fields stay null if the upload failed or the wait was interrupted. The
     * callback may be null.
     */
    public static VideoUploadResult uploadVideo(Context context, String coverPath, String videoPath, final UploadCallback callback){
        // This check only logs. Execution continues to the request below either way.
        if (com.dianping.imagemanager.base.f.a().b() == null){
            com.dianping.imagemanager.utils.b.b(QCloudVideoUploader.class, "uploadPhotoError", "IMUploadEnvironment.getInstance().mapiService is null, call IMUploadEnvironment.setMApiService(MApiService mApiService) before upload.");
        }
        // Caching is disabled, so every upload asks the server for a new signature.
        com.dianping.dataservice.mapi.MApiRequest signReq = com.dianping.dataservice.mapi.BaseMApiRequest.mapiGet("https://mapi.service.example/mapi/photo/getvideosignature.bin", CacheType.DISABLED);

        // Blocks this thread until the signature response arrives.
        com.dianping.dataservice.mapi.MApiResponse resp = com.dianping.imagemanager.base.f.a().b().execSync(signReq);

        String signature = null;
        String secretId = null;
        // The call counts as failed whenever an error is present; in every other case
        // the body is read as a DPObject.
        if(resp.error() != null){
            u.c("QCloudUploadVideoService", " can't get secretId and signature " + resp.message());
        }else {
            signature = ((DPObject)resp.result()).getString("Signature");
            secretId = (((DPObject) resp.result())).getString("SecretId");
            u.a("QCloudUploadVideoService", "get signature and secretId");
        }
        // The error response, a missing Signature and a missing SecretId all end here with code
        // -6000, before any upload starts.
        if(signature == null || secretId == null){
            if(callback != null) {
                callback.onFailed(-6000, "can't get a valid signature or secretId for uploading a video");
            }
            return null;
        }
        final VideoUploadResult result = new VideoUploadResult();
        final Object lock = new Object();
        // A one-element array lets the anonymous listener set a flag that the waiting thread
        // reads. The flag is only read and written while holding lock.
        final boolean[] done = new boolean[1];
        String fileType = null;
        // The type is the text after the last dot in the path, for example "/sdcard/clip.mp4"
        // gives "mp4". A path with no dot leaves the type null.
        if(videoPath.lastIndexOf(".") != -1){
            fileType = videoPath.substring(videoPath.lastIndexOf(".") + 1);
        }
        String imgType = null;
        if(coverPath.lastIndexOf(".") != -1){
           imgType = coverPath.substring(coverPath.lastIndexOf(".") + 1);
        }
        TVCClient client = new TVCClient(context, secretId, signature, 15);
        final TVCUploadInfo uploadInfo = new TVCUploadInfo(fileType, videoPath, imgType, coverPath);
        // Start time for the elapsed milliseconds passed in both the success and the failure
        // branch.
        final long startTime = System.currentTimeMillis();
        client.uploadVideo(uploadInfo, new TVCUploadListener() {
            @Override
            public void onSucess(String fileId, String playUrl, String coverUrl) {
                u.a("QCloudUploadVideoService", "onSucess: fileId=" + fileId + " playUrl=" + playUrl + " coverUrl=" + coverUrl + " Thread=" + Thread.currentThread().getName());
                result.fileId = fileId;
                result.playUrl = playUrl;
                result.coverUrl = coverUrl;
                // The arguments are 200, the video length in bytes cast to int (0 when the path is
                // not an existing regular file), 0, and the milliseconds since startTime.
                com.dianping.imagemanager.utils.q.a("uploadvideobyqcloud", 200, (int) (new File(videoPath).exists() && new File(videoPath).isFile() ?  new File(videoPath).length() : 0), 0, (int) (System.currentTimeMillis() - startTime));
                if(callback != null){
                    callback.onSuccess(fileId, coverUrl, playUrl);
                }
                // The flag is set inside the lock, so a completion that arrives before the caller
                // starts waiting is not lost. The caller sees done[0] already true and skips
                // waiting.
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
            @Override
            public void onFailed(int errCode, String errMsg) {
                u.a("QCloudUploadVideoService", "onFailed: errCode=" + errCode + " errMsg=" + errMsg + " Thread=" + Thread.currentThread().getName());
                if(callback != null){
                    callback.onFailed(errCode, errMsg);
                }
                String resultMsg = "Upload video failed! errcode=" + errCode + " errMsg=" + errMsg +
                                " TVCUploadInfo filePath=" + uploadInfo.getFilePath() + " fileType=" + uploadInfo.getFileType() + " filesize=" + uploadInfo.getFileSize() +
                                " coverPath=" + uploadInfo.getCoverPath() + " coverType=" + uploadInfo.getCoverImgType();
                com.dianping.imagemanager.utils.q.a("uploadvideobyqcloud", errCode, 0,0, (int) (System.currentTimeMillis() - startTime), resultMsg);
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
            @Override
            public void onProgress(long currentSize, long totalSize) {
                u.a("QCloudUploadVideoService", "onProgress: currentSize=" + currentSize + " totalSize=" + totalSize);
                if(callback != null){
                    // The listener reports (current, total), but UploadCallback takes (total,
                    // current), so the order is swapped here. Progress never sets done.
                    callback.onProgress(totalSize, currentSize);
                }
            }
        });
        // Block until one of the listener callbacks signals completion
        synchronized (lock){
            try {
                // The loop rechecks the flag, so a spurious wakeup does not end the wait early.
                while (!done[0]) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        return result;
    }
}
