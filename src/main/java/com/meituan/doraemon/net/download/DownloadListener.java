/*
 * Receives DownloadHelper results: the saved path and status code, or a failure text.
 */
package com.meituan.doraemon.net.download;

/**
 * 给用户返回下载信息的接口
 */

public interface DownloadListener {
    void onSuccess(String filePath,int statusCode);

    void onFail(String failInfo);
}
