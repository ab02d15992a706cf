/*
 * Uploads a local photo to Tencent Cloud through one shared instance and blocks the calling worker
 * thread until that upload ends. init must run first, since it creates the UploadManager that
 * upload queues tasks on. Each upload refreshes the shared static signature over MApiService when
 * none is held or the held one fails SignUtils.checkSign. It then submits a PhotoUploadTask whose
 * callbacks forward progress and results to the listener, report timing to MonitorService and
 * release a latch that belongs to that call.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.content.Context;
import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.monitor.MonitorService;
import com.dianping.util.Log;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.tencent.upload.utils.SignUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * 腾讯云图片上传
 */
public class QCloudUploadPhotoService extends UploadPhotoService {
    private static final String TAG = "QCloudUploadService";
    private static final String APP_USER_ID = ""; // 自定义的用户标识字段,可选

    /**
     * onUploadFailed reports this failure code to the listener as a success carrying the caller's
     * photoKey, not as a failure.
     */
    private static final int ERROR_CODE_DUPULICATE_FIELD_ID = -1886;

    private static String APP_ID = "YOUR_QCLOUD_APP_ID";

    /**
     * Signature shared by all calls: null until the first successful fetch, and replaced whenever
     * SignUtils.checkSign returns nonzero.
     */
    private static String APP_SIGN = null;

    /**
     * Built only by the first init call; later init calls keep it, so the app id and server
     * environment are fixed from then on.
     */
    private UploadManager mUploadManager = null;

    /**
     * Private so the only instance is the one held by TUploadServiceInner.
     */
    private QCloudUploadPhotoService() {
    }

    /**
     * Returns the one shared instance, so every caller shares the same upload manager and
     * signature.
     */
    public static QCloudUploadPhotoService getInstance() {
        return TUploadServiceInner.INSTANCE;
    }

    @Override
    public void init(Context context,
                     int maxUploadWidth,
                     int maxUploadHeight,
                     MApiService mapiService,
                     MonitorService monitorService) {
        super.init(context, maxUploadWidth, maxUploadHeight, mapiService, monitorService);

        if (mUploadManager == null) {
            mUploadManager = new UploadManager(context, APP_ID, Const.FileType.Photo, null);
            mUploadManager.setServerEnv(Const.ServerEnv.NORMAL);
        }
    }

    @Override
    public void upload(final String filepath, final String photoKey, final UploadPhotoListener listener) throws RuntimeException, InterruptedException {
        Log.d(TAG, "upload filepath=" + filepath + " photoKey=" + photoKey
                + Thread.currentThread().getName());
        Thread currentThread = Thread.currentThread();
        // The main thread is rejected because both the signature fetch and the final wait on the
        // latch block.
        if (Looper.getMainLooper().getThread() == currentThread) {
            throw new RuntimeException("you can't execute this method in UI Thread");

        }

        // A held signature that passes the check is reused, so the network is only hit when there
        // is no signature or it fails the check.
        if (APP_SIGN == null || SignUtils.checkSign(APP_ID, APP_SIGN) != 0) {
            if (APP_SIGN != null)
                Log.d(TAG, "sign is expired, fetch a new one");

            MApiRequest mapiRequest;
            mapiRequest = BasicMApiRequest.mapiGet(
                    "http://m.api.example/photo/getphotosignature.bin", CacheType.DISABLED);
            MApiResponse resp = this.mapiService.execSync(mapiRequest);
            // A failure is logged when error is set; APP_SIGN then keeps
            // its previous value.
            if (resp.error() != null) {
                Log.w(TAG, " can't get sign " + resp.message());
            } else {
                DPObject result = (DPObject) resp.result();
                APP_SIGN = result.getString("Signature");
            }
        }

        // startTime feeds the elapsed-milliseconds field of both monitor reports, and the latch is
        // created per call so concurrent uploads each wait only on their own task.
        final long startTime =System.currentTimeMillis();
        final CountDownLatch done = new CountDownLatch(1);
        PhotoUploadTask task = new PhotoUploadTask(filepath, new IUploadTaskListener() {
            @Override
            public void onUploadProgress(long totalSize, long sendSize) {
                if (listener != null) {
                    listener.onUploadProgress(totalSize, sendSize);
                }
            }

            @Override
            public void onUploadSucceed(FileInfo fileInfo) {
                Log.d(TAG, "onUploadSucceed fileInfo=" + fileInfo.url + " "
                        + fileInfo.fileType + Thread.currentThread().getName());

                if (listener != null) {
                    listener.onUploadSucceed(fileInfo.fileId);
                }

                // The size is read only for the monitor report and stays 0 when the path is not an
                // existing regular file.
                long fileSize=0;
                File file = new File(filepath);
                if (file.exists() && file.isFile()) {
                    fileSize = file.length();
                }

                // Success is reported with status 200, the file size and the time since startTime.
                monitorService.pv(System.currentTimeMillis(), "uploadphotobyqcloud",networkInfoHelper.getNetworkType(),0,
                        200,(int)fileSize,0, (int)(System.currentTimeMillis()-startTime));

                // Counting down after the listener and monitor calls means upload returns only
                // once both have run.
                done.countDown();

            }

            @Override
            public void onUploadStateChange(ITask.TaskState state) {
                Log.d(TAG, "onUploadStateChange state=" + state.name()
                        + Thread.currentThread().getName());

                if (listener != null) {

                }
            }

            @Override
            public void onUploadFailed(int errorCode, String errorMsg) {
                Log.d(TAG, "onUploadFailed errorCode=" + errorCode + " errorMsg="
                        + errorMsg + Thread.currentThread().getName());

                if (listener != null) {
                    // For example, errorCode -1886 becomes onUploadSucceed(photoKey), while any
                    // other code reaches onUploadFailed unchanged.
                    if (errorCode == ERROR_CODE_DUPULICATE_FIELD_ID) {
                        listener.onUploadSucceed(photoKey);
                    } else {
                        listener.onUploadFailed(errorCode, errorMsg);
                    }
                }

                // Failures put the error code in the status field and report a size of 0.
                monitorService.pv(System.currentTimeMillis(), "uploadphotobyqcloud",networkInfoHelper.getNetworkType(),0,
                        errorCode,0,0, (int)(System.currentTimeMillis()-startTime));

                done.countDown();
            }
        });

        // 可选
        task.setFileId(photoKey);
        // The signature is read here, after the refresh step, so a failed fetch leaves the earlier
        // value, or null, on the task.
        task.setAuth(APP_SIGN);

        // 加入上传队列开始上传
        mUploadManager.upload(task);
        Log.d(TAG, "fire a upload task filePath=" + filepath + " photoKey=" + photoKey);

        // 等待上传任务结束
        // Blocks the caller until onUploadSucceed or onUploadFailed counts down this call's
        // latch.
        done.await();

    }

    /**
     * The instance is built when getInstance first touches this holder class, and class
     * initialization runs that construction once.
     */
    private static class TUploadServiceInner {
        public static QCloudUploadPhotoService INSTANCE = new QCloudUploadPhotoService();
    }

}
