/*
 * Uploads one video to the Tencent cloud in a blocking call. It first fetches a signature and
 * secret id with a synchronous mapi GET. It then starts a TVCClient upload and waits on a
 * one-count latch, which either the success or the failure callback releases, passing progress and
 * the result to the optional listener on the way. The returned UploadVideoInfo has its fields set
 * on success and stays empty on failure. It is null when credentials are missing or the wait is
 * interrupted.
 */
package com.dianping.imagemanager.utils.uploadvideo;

import android.content.Context;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.imagemanager.utils.ImageManagerEnvironment;
import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.util.Log;
import com.tencent.qcloud.ugc.TVCClient;
import com.tencent.qcloud.ugc.TVCUploadListener;
import com.tencent.qcloud.ugc.impl.TVCUploadInfo;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * 视频上传service。
 */

public class QCloudUploadVideoService {

    private static final String TAG = "QCloudUploadVideoService";

    /**
     * Blocks the calling thread through the credential request and the whole upload. listener may
     * be null, and each callback checks it.
     */
    public static UploadVideoInfo upload(Context context, String fileName, final String videoPath, final UploadVideoListener listener) {
        final UploadVideoInfo uploadVideoInfo;

        MApiRequest request = BasicMApiRequest.mapiGet("http://mapi.example/mapi/photo/getvideosignature.bin", CacheType.DISABLED);
        MApiResponse response = ImageManagerEnvironment.mapiService.execSync(request);
        String signature;
        String secretId;

        // The response counts as usable when it carries no error. In that case the result is
        // read as a DPObject.
        if (response.error() == null) {
            signature = ((DPObject) response.result()).getString("Signature");
            secretId = ((DPObject) response.result()).getString("SecretId");
            Log.d(TAG, "get signature and secretId");
        } else {
            // 获取上传凭证失败
            signature = secretId = null;
            Log.w(TAG, " can't get secretId and signature " + response.message());
        }

        // Both values must be non-null, whether they were nulled after a failed response or came
        // back null from the result object.
        if (signature != null && secretId != null) {
            uploadVideoInfo = new UploadVideoInfo();
            final TVCClient uploadClient = new TVCClient(context, secretId, signature, 15);

            // Each type string is the text after the last dot: "/sdcard/a.mp4" gives "mp4",
            // "cover.jpg" gives "jpg", and a name with no dot leaves null.
            String fileType = null;
            if (videoPath.lastIndexOf(".") != -1) {
                fileType = videoPath.substring(videoPath.lastIndexOf(".") + 1);
            }
            String coverType = null;
            if (fileName.lastIndexOf(".") != -1) {
                coverType = fileName.substring(fileName.lastIndexOf(".") + 1);
            }

            TVCUploadInfo tvcUploadInfo = new TVCUploadInfo(fileType, videoPath, coverType, fileName);
            final TVCUploadInfo uploadInfo = tvcUploadInfo;
            // startTime and latch are final locals so the anonymous listener can read them; each
            // callback measures its cost from this point.
            final long startTime = System.currentTimeMillis();
            final CountDownLatch latch = new CountDownLatch(1);
            uploadClient.uploadVideo(tvcUploadInfo, new TVCUploadListener() {

                @Override
                public void onSucess(String fileId, String playUrl, String coverUrl) {
                    Log.d(TAG, "onSucess: fileId=" + fileId + " playUrl=" + playUrl
                            + " coverUrl=" + coverUrl + " Thread=" + Thread.currentThread().getName());

                    // The fields are written before countDown, and CountDownLatch makes those
                    // writes visible to the thread returning from await, so the caller reads them
                    // filled.
                    uploadVideoInfo.fileId = fileId;
                    uploadVideoInfo.videoUrl = playUrl;
                    uploadVideoInfo.coverUrl = coverUrl;
                    // The size is read from the file on disk and stays 0 when the path is missing
                    // or is not a regular file. It is reported with status 200 and the elapsed
                    // milliseconds.
                    int filesize = 0;
                    File file = new File(videoPath);
                    if (file.exists() && file.isFile()) {
                        filesize = (int) file.length();
                    }

                    int cost = (int) (System.currentTimeMillis() - startTime);
                    ImageManagerUtils.monitor("uploadvideobyqcloud", 200, filesize, 0, cost);
                    if (listener != null) {
                        listener.onUploadSucceed(fileId, coverUrl, playUrl);
                    }

                    // This releases this upload's caller, waiting on its own latch.
                    latch.countDown();
                }

                @Override
                public void onFailed(int errcode, String errMsg) {
                    // On failure the fields stay null, so the returned object reports isSuccess
                    // false. The log string gathers the upload info for the monitor call, which
                    // takes the error code as its status.
                    Log.d(TAG, "onFailed: errCode=" + errcode + " errMsg=" + errMsg + " Thread=" + Thread.currentThread().getName());
                    if (listener != null) {
                        listener.onUploadFailed(errcode, errMsg);
                    }

                    String log = "Upload video failed! "
                            + "errcode=" + errcode
                            + " errMsg=" + errMsg
                            + " TVCUploadInfo filePath=" + uploadInfo.getFilePath()
                            + " fileType=" + uploadInfo.getFileType()
                            + " filesize=" + uploadInfo.getFileSize()
                            + " coverPath=" + uploadInfo.getCoverPath()
                            + " coverType=" + uploadInfo.getCoverImgType();
                    int cost = (int) (System.currentTimeMillis() - startTime);
                    ImageManagerUtils.monitorWithExtra("uploadvideobyqcloud", errcode, 0, 0, cost, log);
                    latch.countDown();
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {
                    Log.d(TAG, "onProgress: currentSize=" + currentSize + " totalSize=" + totalSize);
                    if (listener != null) {
                        // Arguments follow the listener's order: total size first, then uploaded
                        // bytes.
                        listener.onUploadProgress(totalSize, currentSize);
                    }
                }

            });

            // The wait ends when either callback has run, or on interrupt, which is kept and
            // gives null.
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return null;
            }

        } else {
            // No upload is attempted here: the listener gets code -6000 and the caller gets null.
            uploadVideoInfo = null;
            if (listener != null) {
                listener.onUploadFailed(-6000, "can't get a valid signature or secretId for uploading a video");
            }
        }

        return uploadVideoInfo;
    }
}
