package com.dianping.imagemanager.utils.uploadfile;

import com.meituan.android.paladin.b;

/**
 * No-op implementation of every callback, so subclasses override only the events they need.
 */
public class SimpleMSSUploadListener implements MSSUploadListener {

    static {
        b.a("8be5e747ae8deb3f10d716e05f9de32c");
    }

    @Override
    public void onUploadSucceed(MSSUploadTask task, MSSUploadResult result) {

    }

    @Override
    public void onUploadFailed(MSSUploadTask task, MSSUploadResult result) {

    }

    @Override
    public void onUploadProgress(MSSUploadTask task, long totoalNumber, long doneNumber) {

    }

    @Override
    public void onUploadStarted(MSSUploadTask task) {

    }

    @Override
    public void onUploadCanceled(MSSUploadTask task) {

    }
}
