/*
 * Callbacks for one upload; UploadDispatcher decides whether they arrive on the main thread or the
 * calling thread.
 */
package com.dianping.imagemanager.utils.uploadfile;

/**
 * 单个文件上传的监听器，只会被相应上传的UploadRequest触发
 */
public interface UploadListener {
    void onStart(MssUploadTask task);

    void onProgress(MssUploadTask task, long uploadedBytes, long totalBytes);

    void onSuccess(MssUploadTask task, UploadResult uploadResult);

    void onFailure(MssUploadTask task, UploadResult uploadResult);
}
