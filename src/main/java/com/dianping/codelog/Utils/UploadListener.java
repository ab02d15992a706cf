package com.dianping.codelog.Utils;

/**
 * The outcome of a code log upload.
 */
public interface UploadListener {
    void onSuccess();

    void onFail();
}
