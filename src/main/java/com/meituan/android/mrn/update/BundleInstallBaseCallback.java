/*
 * Download callback that times a bundle download and hands the result to onBundleInstallSuccess.
 * onProgress stores the total size on every call and the start time on the first call. onSuccess
 * then derives the elapsed time, so subclasses overriding either method must call super.
 */
package com.meituan.android.mrn.update;

import android.support.annotation.CallSuper;

import com.sankuai.meituan.bundle.service.BundleService;

import java.io.File;

public abstract class BundleInstallBaseCallback extends BundleService.DownloadCallback {

    private int totalBytes = -1;
    private long startTime = -1;

    @CallSuper
    @Override
    public void onSuccess(File file) {
        int responseTime = -1;
        if (startTime > 0) {
            // Stays -1 when onProgress never ran; progress first seen at 1000 ms and success at
            // 1250 ms gives 250.
            responseTime = (int) (System.currentTimeMillis() - startTime);
        }
        onBundleInstallSuccess(file, startTime, responseTime, totalBytes);
    }

    @CallSuper
    @Override
    public void onProgress(int percent, long currentBytes, long totalBytes) {
        // Narrowed to int; sizes beyond Integer.MAX_VALUE do not fit.
        this.totalBytes = (int) totalBytes;
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
    }

    public abstract void onBundleInstallSuccess(File file, long startTime, int responseTime, int totalBytes);
}
