/*
 * Callback set for per-path upload events, each method annotated to run on the UI thread.
 */
package com.dianping.bizcomponent.photoselect.upload;

import android.support.annotation.UiThread;

public interface IUploadListener {

    @UiThread
    void onUploadStart(String path);

    @UiThread
    void onUploadProgress(String path, int totalSize, int progress);

    @UiThread
    void onUploadSucceed(String path, String fileId);

    @UiThread
    void onUploadFailed(String path);

}
