package com.meituan.doraemon.api.net.upload;

/**
 * 上传文件监听
 */

public interface UploadFileListener {
    // 上传成功
    void onSuccess(String url);

    //上传失败
    void onFail(int errorCode, String errorMessage);

}
