/*
 * Uploads one numbered part of a multipart upload and reports the result to
 * UploadMultipartTaskQueue. uploadMultipart sends partSize bytes of the config's file as
 * partNumber under uploadId, reusing the client and request from the initiation. On success the
 * returned Part goes to the queue's completeTask. On failure the whole upload is aborted first,
 * and then abortTask is called with null if the abort succeeded or with the abort's error if it
 * did not.
 */
package com.meituan.doraemon.api.net.upload;

import android.support.annotation.UiThread;

import com.meituan.android.mss.Callback2;
import com.meituan.android.mss.MssClient;
import com.meituan.android.mss.net.error.ErrorResult;
import com.meituan.android.mss.upload.AbortResult;
import com.meituan.android.mss.model.Part;
import com.meituan.android.mss.upload.AbortUploadRequest;
import com.meituan.android.mss.upload.PutObjectRequest;
import com.meituan.android.paladin.b;

/**
 * 单个分片的上传任务
 */

public class UploadMultipartTask {

    /**
     * 1-based part number and this part's size in bytes, as computed by UploadFileHelper; only the
     * last part can be smaller than the configured part size.
     */
    private int partNumber;
    private int partSize;
    private MssClient mss;
    private PutObjectRequest request;
    private String uploadId;
    private UploadFileConfig uploadFileConfig;

    static {
        b.a("8fd64d10751bf2c5c5e13b976689209b");
    }

    public UploadMultipartTask(MssClient mss, PutObjectRequest request, String uploadId, int partNumber, int partSize, UploadFileConfig uploadFileConfig) {
        this.partNumber = partNumber;
        this.partSize = partSize;
        this.mss = mss;
        this.request = request;
        this.uploadId = uploadId;
        this.uploadFileConfig = uploadFileConfig;
    }

    /**
     * The queue is passed in on each call rather than stored, so this task reports only to the
     * queue it was started with.
     */
    public void uploadMultipart(final UploadMultipartTaskQueue uploadMultipartTaskQueue) {
        mss.uploadPart(request, partSize, uploadFileConfig.getFilePath(), uploadId, partNumber, new Callback2<Part, ErrorResult>() {
            @Override
            @UiThread
            public void onSuccess(Part value) {
                // The Part returned by the SDK is what the queue collects for the final complete
                // call.
                uploadMultipartTaskQueue.completeTask(value);
            }

            @Override
            public void onFailure(ErrorResult value) {
                //如果有分段上传失败，取消上传，队列中的任务也取消，回调失败
                abortMultipartUpload(new AbortMultipartUploadListener() {
                    @Override
                    public void onSuccess(AbortResult value) {
                        // After a successful abort there is no error to pass on, so the queue gets
                        // null.
                        uploadMultipartTaskQueue.abortTask(null);
                    }

                    @Override
                    public void onFailure(ErrorResult value) {
                        uploadMultipartTaskQueue.abortTask(value);
                    }
                });
            }
        });
    }

    /**
     * 取消分片上传
     */
    private void abortMultipartUpload(final AbortMultipartUploadListener listener) {
        // The abort is built from the config's bucket and remote path plus this upload's uploadId,
        // so it targets the upload that every part belongs to.
        AbortUploadRequest abortRequest = new AbortUploadRequest(uploadFileConfig.getBucket(), uploadFileConfig.getRemotePath(), uploadId);
        // The abort request is sent through uploadObject, and its two outcomes are forwarded to
        // the listener when one is given.
        mss.uploadObject(abortRequest, new Callback2<AbortResult, ErrorResult>() {
            @Override
            public void onSuccess(AbortResult value) {
                if (listener != null) {
                    listener.onSuccess(value);
                }
            }

            @Override
            public void onFailure(ErrorResult value) {
                if (listener != null) {
                    listener.onFailure(value);
                }
            }
        });
    }

    /**
     * 取消分片回调
     */
    public interface AbortMultipartUploadListener {
        // 成功
        void onSuccess(AbortResult value);

        // 失败
        void onFailure(ErrorResult value);
    }
}
