/*
 * Implements UploadListener with empty start, progress, success, failure and cancel callbacks, so
 * a subclass can override only the events it handles.
 */
package com.dianping.imagemanager.utils.uploadfile;

import com.meituan.android.paladin.b;

public class SimpleMSSUploadListener implements UploadListener {

    static {
        // Runs once when the class is loaded, passing a fixed string to b.a.
        b.a("8be5e747ae8deb3f10d716e05f9de32c");
    }

    @Override
    public void onSuccess(MssUploadTask task, UploadResult result) {

    }

    @Override
    public void onFailure(MssUploadTask task, UploadResult result) {

    }

    @Override
    public void onProgress(MssUploadTask task, long totoalNumber, long doneNumber) {

    }

    @Override
    public void onStart(MssUploadTask task) {

    }

    public void onUploadCanceled(MssUploadTask task) {

    }
}
