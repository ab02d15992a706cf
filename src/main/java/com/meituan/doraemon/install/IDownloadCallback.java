/*
 * Callback for a package download: the saved path on success, or a code and message on failure.
 */
package com.meituan.doraemon.install;

public interface IDownloadCallback {
    void onDownloadSuccess(String path);

    void onDownloadFail(int code, String message);
}
