/*
 * Stores and uploads one business's collected records. write hands a recorder to a pool task that
 * appends through StoreManager, and tryUpload queues a background upload pass through
 * UploadManager. The same StrategyCenter and StoreManager are passed into UploadManager, so
 * uploads use the same size limit and take the same lock as writes. While isUploading is set,
 * tryUpload returns at once.
 */
package com.meituan.android.common.locate.reporter.trackoffline.io;

import android.content.Context;
import android.os.Handler;

import com.meituan.android.common.locate.util.LocateSingleThreadPool;

/**
 * 采集数据在本地文本存储与上传：
 * 1、本地默认最多存储30个文件，单个文件超过50kb或已存储100条时新建文件
 * 2、本地文件命名：用long来标示，获取系统毫秒数即可来区分文件
 * 3、移动网络在线（wifi不在线）时，上传前会检查剩余流量是否可用
 */
public class CommonStoreUploadManager {

    private static final String TAG = "CommonStoreUploadManager ";
    private static boolean IS_UPLOAD_WITH_CONDITION = true; //是否走上传策略检测

    private Context context;
    private volatile boolean isUploading = false;
    private StoreUploadConfigs mConfigs;
    private StrategyCenter mStrategy;
    private StoreManager mStoreManager;
    private UploadManager mRemoteRepo;
    private Handler workHandler;

    public CommonStoreUploadManager(Context context, String businessName, Handler workHandler, FileUploader uploader,
                                    StoreUploadConfigs configs) {
        this.context = context;
        this.mConfigs = configs;
        this.mStrategy = new StrategyCenter(context, businessName, mConfigs);
        this.mStoreManager = new StoreManager(businessName, mConfigs);
        this.mRemoteRepo = new UploadManager(context, businessName, mStrategy, uploader, mStoreManager);
        this.workHandler = workHandler;
    }

    public void write(final ContentRecorder recorder) {
        writeInner(recorder);
    }

    private void writeInner(final ContentRecorder recorder) {
        LocateSingleThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                mStoreManager.storeResult(context, recorder);
            }
        });
    }

    /**
     * 尝试上传文件，在满足条件的情况下会进行上传动作
     */
    public void tryUpload() {
        // The flag stays set until the count check in uploadInner fails or the background pass
        // ends, so calls in between are dropped rather than queued.
        if (isUploading) {//已经在上传中，直接返回
            return;
        }
        isUploading = true;
        uploadInner();
    }

    /**
     * 真正上传文件
     * 根据策略上传全部文件，或只上传不是最新的以及大小超过限制的文件
     */
    private synchronized void uploadInner() {
        if (!mStrategy.isUploadFileCountPermit()) {//不满足上传条件
            isUploading = false;
            return;
        }
        LocateSingleThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG + "doInBackground");
                try {
                    // When the strategy asks for everything, files are picked with a size
                    // threshold of 0; otherwise the newest file is held back unless it has grown
                    // past the single-file size limit.
                    if (mStrategy.isNeedUploadAllFiles()) {
                        LogUtils.d(TAG + "will upload all");
                        mRemoteRepo.uploadFileCompulsory();
                    } else {
                        LogUtils.d(TAG + "will upload file reached limited");
                        mRemoteRepo.uploadFileReachedLimited();
                    }

                } catch (Throwable t) {
                    LogUtils.log(t);
                }
                LogUtils.d(TAG + "change upload state");
                isUploading = false;
            }

        });

    }


}
