package com.dianping.picasso.preload.network;

/**
 * The steps of one zip bundle's download, in order; onFailure names the step that failed.
 */
public interface IPicassoBundleCallback {
    void onStart();

    void onDownloadSuccess();

    void onVerificationSuccess();

    void onUnZipSuccess();

    void onSuccess();

    void onFailure(String msg);
}
