package com.meituan.doraemon.sdk.install;

public interface IDownloadCallback {
    /**
     * 下载成功返回文件路径
     *
     * @param filePath 文件路径
     */
    void onDownloadSuccess(String filePath);

    /**
     * 下载失败回调
     *
     * @param errorCode  错误码
     * @param errorMessage  错误原因
     */
    void onDownloadFail(int errorCode, String errorMessage);
}
