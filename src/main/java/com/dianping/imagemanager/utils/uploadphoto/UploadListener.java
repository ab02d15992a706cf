package com.dianping.imagemanager.utils.uploadphoto;

/**
 * Callbacks run on whatever thread performs the upload. Progress totals come from the multipart
 * stream's available().
 */
public interface UploadListener {

    /**
     * 上传进度通知
     * @param totalBytes 图片大小
     * @param uploadedBytes 已上传大小
     */
    void onUploadProgress(long totalBytes, long uploadedBytes);

    /**
     * 上传失败通知
     * @param errCode 上传失败错误码
     * @param msg     上传失败描述
     */
    void onUploadFailed(int errCode, String msg);

    /**
     * 上传成功通知，回调URL取动态图片URL和原图URL优先级高的
     * @param url 返回上传图片的url
     */
    void onUploadSucceed(String url);
}
