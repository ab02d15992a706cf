/*
 * Uploads a video and its cover through TVCClient and blocks the calling thread until the upload
 * ends. It first fetches a signature and a secret ID synchronously from a mapi endpoint, then
 * starts uploadVideo and waits on a CountDownLatch that the success and failure callbacks release.
 * It returns the filled UploadVideoInfo, or null when credentials are missing or the wait is
 * interrupted. Progress and results also go to the optional listener.
 */
package com.dianping.base.web.utils;

import android.content.Context;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BaseMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.util.Log;
import com.meituan.android.paladin.b;
import com.tencent.qcloud.ugc.TVCClient;
import com.tencent.qcloud.ugc.TVCUploadListener;
import com.tencent.qcloud.ugc.impl.TVCUploadInfo;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class QCloudUploadVideoService {
    private static final String TAG = "QCloudUploadVideoService";

    static {
        b.a("1be45061a47b43c2e46960970652ddf3");
    }

    /**
     * After a library failure this returns a non-null result whose fileId is null, so callers
     * check isSuccess rather than null alone.
     */
    public static UploadVideoInfo upload(Context context, String coverPath, final String videoPath, final UploadVideoListener listener) {
        if (IMUploadEnvironment.getInstance().getMApiService() == null) {
            CodeLogUtils.e(QCloudUploadVideoService.class, "uploadPhotoError", "IMUploadEnvironment.getInstance().mapiService is null, call IMUploadEnvironment" +
                    ".setMApiService(MApiService mApiService) before upload.");
        }
        String signature = null, secretId;
        MApiRequest request = BaseMApiRequest.mapiGet("http://mapi.example/mapi/photo/getvideosignature.bin", CacheType.DISABLED);
        MApiResponse response = IMUploadEnvironment.getInstance().getMApiService().execSync(request);
        if (response.error() == null) {
            signature = ((DPObject) response.result()).getString("Signature");
            secretId = ((DPObject) response.result()).getString("SecretId");
            Log.d(TAG, "get signature and secretId");
        } else {
            Log.w(TAG, " can't get secretId and signature " + response.message());
            secretId = null;
        }
        // If either value is missing, whether from a request error or absent fields, the listener
        // gets code -6000 and no upload starts.
        if (signature == null || secretId == null) {
            if (listener != null) {
                listener.onUploadFailed(-6000, "can't get a valid signature or secretId for uploading a video");
            }
            return null;
        }

        final UploadVideoInfo uploadVideoInfo = new UploadVideoInfo();
        String videoType = null, converType = null;
        // The type is the text after the last dot, so "a/b.mp4" gives "mp4", and a path with no
        // dot leaves it null. coverPath is dereferenced here, so it must not be null.
        if (videoPath.lastIndexOf(".") != -1) videoType = videoPath.substring(videoPath.lastIndexOf(".") + 1);
        if (coverPath.lastIndexOf(".") != -1) converType = coverPath.substring(coverPath.lastIndexOf(".") + 1);
        final TVCClient client = new TVCClient(context, secretId, signature, 15);

		final TVCUploadInfo info = new TVCUploadInfo(videoType, videoPath, converType,coverPath);
        final long startTime = System.currentTimeMillis();
        // Count of one: released by whichever of onSucess or onFailed runs.
        final CountDownLatch latch = new CountDownLatch(1);
        client.uploadVideo(info, new TVCUploadListener() {
            @Override
            public void onSucess(String fileId, String playUrl, String coverUrl) {
                Log.d(TAG, "onSucess: fileId=" + fileId + " playUrl=" + playUrl + " coverUrl=" + coverUrl + " Thread=" + Thread.currentThread().getName());
                uploadVideoInfo.fileId = fileId;
                uploadVideoInfo.videoUrl = playUrl;
                uploadVideoInfo.coverUrl = coverUrl;
                File file = new File(videoPath);
                // Reports status 200, the file size in bytes (0 if the file is gone) and the
                // elapsed milliseconds.
                MonitorUtils.monitor("uploadvideobyqcloud", 200, (int)(file.exists() &&file.isFile() ? file.length():0), 0, (int)(System.currentTimeMillis()-startTime));
                if (listener != null) listener.onUploadSucceed(fileId, coverUrl, playUrl);
                latch.countDown();
            }

            @Override
            public void onFailed(int i, String s) {
                Log.d(TAG, "onFailed: errCode=" + i + " errMsg=" + s + " Thread=" + Thread.currentThread().getName());

                if (listener != null) listener.onUploadFailed(i,s);
                String extra = "Upload video failed! errcode"+"="+i+" errMsg="+s+" TVCUploadInfo filePath="+info.getFilePath() +" fileType="+info.getFileType()+" filesize="+info.getFileSize() +
                        " coverPath="+info.getCoverPath() +" coverType="+info.getCoverImgType();
                // On failure, the library's error code is reported as the status.
                MonitorUtils.monitorWithExtra("uploadvideobyqcloud", i, 0, 0, (int)(System.currentTimeMillis()-startTime),extra);

                latch.countDown();
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                Log.d(TAG, "onProgress: currentSize=" + currentSize + " totalSize=" + totalSize);
                // Total comes before current, matching the listener's parameter order.
                if (listener != null) listener.onUploadProgress(totalSize, currentSize);
            }
        });

        try {
            // Blocks until one of the callbacks counts down.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag, then gives up with null.
            Thread.currentThread().interrupt();
            return null;
        }
        return uploadVideoInfo;
    }
}
